/*
 * Exposes six SQLite tables (dev_summary, phone, raw, detail, days, sounds) to other components
 * through content URIs, backed by a database helper. onCreate builds the helper and registers, in
 * the shared static matcher, a collection code and a row code for each table. Every other entry
 * point first resolves the URI through findMatch, which throws IllegalArgumentException on an
 * unregistered path, and then maps the code to a table name. Odd codes address a whole table, and
 * the next even code addresses the same table with a numeric id. Query, update and delete act only
 * on odd codes, while insert, bulkInsert and getType accept both.
 */
package app.drarorio.posecare.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;

import java.util.ArrayList;

public class WearingDeviceContentProvider extends ContentProvider {
  /**
   * Set in onCreate; each data method gets its database from it on every call.
   */
  private DBHelpers.WRSQLHelper wrSQLHelper;
  private static final String TAG = "WDeviceContentProvider";

  // 用于查检uri的UriMatcher
  private final static UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

  @Override
  public boolean onCreate() {
    // Names the database file and uses schema version 1. The helper creates the tables, so the
    // table names used below must match the ones it creates.
    wrSQLHelper = new DBHelpers.WRSQLHelper(getContext(), "wr_earing_dev.db", 1);
    // Registration has to happen here because findMatch reads the static matcher. Without these
    // entries every URI would fail to match and throw.
    initUrl();
    return false;
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    SQLiteDatabase sqlDatabase = null;
    // If the writable database cannot be opened, the method reports zero deletions before the
    // matcher is consulted, so even an unknown URI returns 0 here instead of throwing.
    try {
      sqlDatabase = wrSQLHelper.getWritableDatabase();
    } catch (SQLiteException ex) {
      Log.w(TAG, "haoran, failed to get the writable database===============>");
      return 0;
    }

    // An unknown URI throws here, outside the try below, so the exception reaches the caller and
    // no change is notified.
    int table_match = findMatch(uri, "delete");
    int deleted = 0;
    try {
      // Only collection codes delete anything. A row URI such as ".../raw/5" falls to default and
      // deletes nothing, so callers must put the id in selection.
      switch (table_match) {
        case 1: {
          deleted = sqlDatabase.delete("dev_summary", selection, selectionArgs);
          break;
        }

        case 3: {
          deleted = sqlDatabase.delete("phone", selection, selectionArgs);
          break;
        }

        case 5: {
          deleted = sqlDatabase.delete("raw", selection, selectionArgs);
          break;
        }

        case 7: {
          deleted = sqlDatabase.delete("detail", selection, selectionArgs);
          break;
        }

        case 9: {
          deleted = sqlDatabase.delete("days", selection, selectionArgs);
          break;
        }

        case 11: {
          deleted = sqlDatabase.delete("sounds", selection, selectionArgs);
          break;
        }

        default:
          break;
      }
      Log.e(TAG, "haoran, there is not that table in delete process ===============>");
    } catch (Exception es) {
      Log.e(TAG, "haoran, delete database get some error ============> ");
    } finally {
      // Runs even when nothing was deleted or the delete threw, so observers are notified on every
      // matched delete.
      getContext().getContentResolver().notifyChange(uri, null);
    }
    return deleted;
  }

  /**
   * Shared lookup used by every entry point; methodName only labels the verbose log line.
   * UriMatcher returns NO_MATCH (-1) for unknown paths, and this is the only negative value
   * because the registered codes run from 1 to 12.
   */
  public static int findMatch(Uri uri, String methodName) {
    int match = sURIMatcher.match(uri);
    if (match < 0) {
      throw new IllegalArgumentException("Unknown uri: " + uri);
    } else {
      Log.v(TAG, methodName + ": uri=" + uri + ", match is " + match);
    }
    return match;
  }

  @Override
  public String getType(Uri uri) {
    String mimeType = null;
    // Each table gives a dir type for its collection code and an item type for its row code. For
    // example, code 4 ("phone/#") gives the phone item type. The days table reports the "dates"
    // subtype.
    switch (findMatch(uri, "getType")) {
      case 1:
        mimeType = "vnd.android.cursor.dir/vnd.drarorio.devsummary";
        break;

      case 2:
        mimeType = "vnd.android.cursor.item/vnd.drarorio.devsummary";
        break;

      case 3:
        mimeType = "vnd.android.cursor.dir/vnd.drarorio.phone";
        break;

      case 4:
        mimeType = "vnd.android.cursor.item/vnd.drarorio.phone";
        break;

      case 5:
        mimeType = "vnd.android.cursor.dir/vnd.drarorio.raw";
        break;

      case 6:
        mimeType = "vnd.android.cursor.item/vnd.drarorio.raw";
        break;

      case 7:
        mimeType = "vnd.android.cursor.dir/vnd.drarorio.detail";
        break;

      case 8:
        mimeType = "vnd.android.cursor.item/vnd.drarorio.detail";
        break;

      case 9:
        mimeType = "vnd.android.cursor.dir/vnd.drarorio.dates";
        break;

      case 10:
        mimeType = "vnd.android.cursor.item/vnd.drarorio.dates";
        break;

      case 11:
        mimeType = "vnd.android.cursor.dir/vnd.drarorio.sounds";
        break;

      case 12:
        mimeType = "vnd.android.cursor.item/vnd.drarorio.sounds";
        break;

      // Unknown URIs never get here because findMatch has already thrown. This branch covers only
      // a registered code that has no case here, and it yields null.
      default:
        Log.e(TAG, "haoran, the provider uri is wrong =================> ");
    }

    return mimeType;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    SQLiteDatabase sqlDatabase = null;
    try {
      sqlDatabase = wrSQLHelper.getWritableDatabase();
    } catch (SQLiteException ex) {
      Log.w(TAG, "haoran, failed to get the writable database===============>");
      return null;
    }

    int table_match = findMatch(uri, "insert");
    Uri result = null;
    try {
      switch (table_match) {
        case 1: {
          long rowid = sqlDatabase.insert("dev_summary", null, values);
          // For a collection URI the new row id is appended. Inserting into ".../phone" with new
          // id 42 returns ".../phone/42". SQLiteDatabase.insert returns -1 on failure, which gives
          // ".../phone/-1".
          result = ContentUris.withAppendedId(uri, rowid);
          break;
        }

        case 2: {
          long rowid = sqlDatabase.insert("dev_summary", null, values);
          String s = uri.toString();
          // For a row URI the trailing id after the last slash is cut off and replaced by the new
          // id, so ".../phone/7" with new id 42 becomes ".../phone/42". The id in the incoming URI
          // is never written to the row.
          String withoutTail = s.substring(0, s.lastIndexOf("/") + 1);
          result = Uri.parse(withoutTail + rowid);
          break;
        }

        case 3: {
          long rowid = sqlDatabase.insert("phone", null, values);
          result = ContentUris.withAppendedId(uri, rowid);
          break;
        }

        case 4: {
          long rowid = sqlDatabase.insert("phone", null, values);
          String s = uri.toString();
          String withoutTail = s.substring(0, s.lastIndexOf("/") + 1);
          result = Uri.parse(withoutTail + rowid);
          break;
        }

        case 5: {
          long rowid = sqlDatabase.insert("raw", null, values);
          result = ContentUris.withAppendedId(uri, rowid);
          break;
        }

        case 6: {
          long rowid = sqlDatabase.insert("raw", null, values);
          String s = uri.toString();
          String withoutTail = s.substring(0, s.lastIndexOf("/") + 1);
          result = Uri.parse(withoutTail + rowid);
          break;
        }

        case 7: {
          long rowid = sqlDatabase.insert("detail", null, values);
          result = ContentUris.withAppendedId(uri, rowid);
          break;
        }

        case 8: {
          long rowid = sqlDatabase.insert("detail", null, values);
          String s = uri.toString();
          String withoutTail = s.substring(0, s.lastIndexOf("/") + 1);
          result = Uri.parse(withoutTail + rowid);
          break;
        }

        case 9: {
          long rowid = sqlDatabase.insert("days", null, values);
          result = ContentUris.withAppendedId(uri, rowid);
          break;
        }

        case 10: {
          long rowid = sqlDatabase.insert("days", null, values);
          String s = uri.toString();
          String withoutTail = s.substring(0, s.lastIndexOf("/") + 1);
          result = Uri.parse(withoutTail + rowid);
          break;
        }

        case 11: {
          long rowid = sqlDatabase.insert("sounds", null, values);
          result = ContentUris.withAppendedId(uri, rowid);
          break;
        }

        case 12: {
          long rowid = sqlDatabase.insert("sounds", null, values);
          String s = uri.toString();
          String withoutTail = s.substring(0, s.lastIndexOf("/") + 1);
          result = Uri.parse(withoutTail + rowid);
          break;
        }

        default:
          break;
      }
    } catch (Exception es) {
      Log.e(TAG, "haoran, insert database get some error ============> ");
    } finally {
      Log.e(TAG, "haoran, insert database notifyChange ============> ");
      // Notifies on the request URI, not the returned row URI, and runs whether or not the insert
      // succeeded.
      getContext().getContentResolver().notifyChange(uri, null);
    }

    return result;
  }

  @Override
  public int bulkInsert(Uri uri, ContentValues[] values) {
    SQLiteDatabase sqlDatabase = null;
    try {
      sqlDatabase = wrSQLHelper.getWritableDatabase();
    } catch (SQLiteException ex) {
      Log.w(TAG, "haoran, failed to get the writable database===============>");
      return 0;
    }

    // Both codes of a pair resolve to the same table. Bulk rows carry their own values, and no id
    // from the URI is used.
    int table_match = findMatch(uri, "insert");
    String tableName = null;
    try {
      switch (table_match) {
        case 1:
        case 2: {
          tableName = "dev_summary";
          break;
        }

        case 3:
        case 4: {
          tableName = "phone";
          break;
        }

        case 5:
        case 6: {
          tableName = "raw";
          break;
        }

        case 7:
        case 8: {
          tableName = "detail";
          break;
        }

        case 9:
        case 10: {
          tableName = "days";
          break;
        }

        case 11:
        case 12: {
          tableName = "sounds";
          break;
        }

        default:
          break;
      }
    } catch (Exception es) {
      Log.e(TAG, "haoran, insert database get some error ============> ");
    }

    // The returned count is the input array length, not the number of rows the database reported
    // as inserted.
    int all_success = values.length;
    // All inserts share one transaction, so they commit together. Calling endTransaction without a
    // prior setTransactionSuccessful rolls everything back.
    sqlDatabase.beginTransaction();
    try {
      // For an unmatched code tableName stays null, the loop is skipped, and an empty transaction
      // is committed.
      if (tableName != null) {
        for (ContentValues contentValues : values) {
          // SQLiteDatabase.insert catches SQL errors and returns -1, so one bad row does not abort
          // the batch. Only other throwables reach the catch.
          sqlDatabase.insert(tableName, null, contentValues);
        }
      }

      sqlDatabase.setTransactionSuccessful();
    } catch (Throwable th) {
      Log.e(TAG, "haoran, insert database notifyChange ============> ");
      sqlDatabase.endTransaction();
      getContext().getContentResolver().notifyChange(uri, null);
      throw th;
    }

    Log.e(TAG, "haoran, insert database notifyChange ============> ");
    sqlDatabase.endTransaction();
    getContext().getContentResolver().notifyChange(uri, null);

    return all_success;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                      String sortOrder) {
    SQLiteDatabase sqlDatabase;
    try {
      // If the database cannot be opened for writing, it falls back to read-only access, which is
      // enough for queries.
      sqlDatabase = wrSQLHelper.getWritableDatabase();
    } catch (SQLiteException ex) {
      sqlDatabase = wrSQLHelper.getReadableDatabase();
    }

    int table_match = findMatch(uri, "query");
    Cursor cursor = null;
    try {
      // Row URIs fall into default, and the method returns null rather than a cursor for that
      // single row.
      switch (table_match) {
        case 1: {
          cursor = sqlDatabase.query("dev_summary", projection, selection, selectionArgs,
              null, null, sortOrder);
          break;
        }

        case 3: {
          cursor = sqlDatabase.query("phone", projection, selection, selectionArgs,
              null, null, sortOrder);
          break;
        }

        case 5: {
          cursor = sqlDatabase.query("raw", projection, selection, selectionArgs,
              null, null, sortOrder);
          break;
        }

        case 7: {
          cursor = sqlDatabase.query("detail", projection, selection, selectionArgs,
              null, null, sortOrder);
          break;
        }

        case 9: {
          cursor = sqlDatabase.query("days", projection, selection, selectionArgs,
              null, null, sortOrder);
          break;
        }

        case 11: {
          cursor = sqlDatabase.query("sounds", projection, selection, selectionArgs,
              null, null, sortOrder);
          break;
        }

        default: {
          Log.e(TAG, "haoran, there is not that table in query process ===============>");
        }
      }
    } catch (Exception es) {
      // A database error also ends in a null return, so callers must check the cursor for null.
      Log.e(TAG, "haoran, query database get some error ============> ");
    }

    return cursor;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    SQLiteDatabase sqlDatabase;
    try {
      sqlDatabase = wrSQLHelper.getWritableDatabase();
    } catch (SQLiteException ex) {
      // With the read-only fallback, an update can fail inside the try below. The error is logged
      // there and 0 is returned.
      sqlDatabase = wrSQLHelper.getReadableDatabase();
    }

    int table_match = findMatch(uri, "query");
    try {
      // Each case returns the affected row count straight from the database. The finally block
      // still runs first, so observers are notified before the caller receives the count.
      switch (table_match) {
        case 1: {
          return sqlDatabase.update("dev_summary", values, selection, selectionArgs);
        }

        case 3: {
          return sqlDatabase.update("phone", values, selection, selectionArgs);
        }

        case 5: {
          return sqlDatabase.update("raw", values, selection, selectionArgs);
        }

        case 7: {
          return sqlDatabase.update("detail", values, selection, selectionArgs);
        }

        case 9: {
          return sqlDatabase.update("days", values, selection, selectionArgs);
        }

        case 11: {
          return sqlDatabase.update("sounds", values, selection, selectionArgs);
        }

        default: {
          Log.e(TAG, "haoran, there is not that table in update process ===============>");
          break;
        }
      }
    } catch (Exception es) {
      Log.e(TAG, "haoran, update database get some error ============> ");
    } finally {
      getContext().getContentResolver().notifyChange(uri, null);
    }

    // Reached both for row URIs and for errors. The caller cannot tell these apart from an update
    // that matched no rows.
    return 0;
  }

  @NonNull
  @Override
  public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
      throws OperationApplicationException {
    // Operations run one after another in list order against this provider. Each one receives the
    // results filled in so far, so back-references to earlier results resolve. An exception from
    // one operation stops the loop and propagates, and the earlier operations stay applied.
    final int numOperations = operations.size();
    final ContentProviderResult[] results = new ContentProviderResult[numOperations];
    for (int i = 0; i < numOperations; i++) {
      results[i] = operations.get(i).apply(this, results, i);
    }

    return results;
  }

  public int bulkUpdate(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    return 0;
  }

  /**
   * Codes come in pairs per table: odd for the table path and the next even number for "table/#",
   * where # matches only a numeric segment. The methods above rely on this numbering, so new
   * tables must keep it.
   */
  private void initUrl() {
    sURIMatcher.addURI("com.drarorio.provider.wearingdevicecontentprovider", "dev_summary", 1);
    sURIMatcher.addURI("com.drarorio.provider.wearingdevicecontentprovider", "dev_summary/#", 2);

    sURIMatcher.addURI("com.drarorio.provider.wearingdevicecontentprovider", "phone", 3);
    sURIMatcher.addURI("com.drarorio.provider.wearingdevicecontentprovider", "phone/#", 4);

    sURIMatcher.addURI("com.drarorio.provider.wearingdevicecontentprovider", "raw", 5);
    sURIMatcher.addURI("com.drarorio.provider.wearingdevicecontentprovider", "raw/#", 6);

    sURIMatcher.addURI("com.drarorio.provider.wearingdevicecontentprovider", "detail", 7);
    sURIMatcher.addURI("com.drarorio.provider.wearingdevicecontentprovider", "detail/#", 8);

    sURIMatcher.addURI("com.drarorio.provider.wearingdevicecontentprovider", "days", 9);
    sURIMatcher.addURI("com.drarorio.provider.wearingdevicecontentprovider", "days/#", 10);

    sURIMatcher.addURI("com.drarorio.provider.wearingdevicecontentprovider", "sounds", 11);
    sURIMatcher.addURI("com.drarorio.provider.wearingdevicecontentprovider", "sounds/#", 12);
  }

}
