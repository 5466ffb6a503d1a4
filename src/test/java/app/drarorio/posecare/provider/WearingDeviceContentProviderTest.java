/*
 * Checks that the content provider serves each of the six tables. It inserts rows into five tables
 * one by one and two raw-data rows in one bulk insert, then counts them back and checks a change
 * notification for each single-insert URI. After that it updates and deletes through the same
 * URIs.
 */
package app.drarorio.posecare.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.drarorio.posecare.util.SQLiteUtil;

/** The provider serves the six tables and notifies each change. */
@RunWith(RobolectricTestRunner.class)
public class WearingDeviceContentProviderTest {

    private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Takes keys and values in alternating order and stores every value as its String form, so
     * score 80 goes in as "80". An odd number of arguments overruns the array.
     */
    private static ContentValues values(Object... pairs) {
        ContentValues cv = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            cv.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return cv;
    }

    /**
     * A null where counts every row of the table.
     */
    private int count(Uri uri, String where) {
        Cursor c = cr.query(uri, null, where, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void servesEveryTable() {
        cr.insert(SQLiteUtil.CONTENT_URI, values("mac_id", "AA", "dev_name", "WR201C"));
        cr.insert(SQLiteUtil.PHONE_SETTINGS_URI, values("phone_mac", "P1", "app_ver", "Ver 1.2"));
        cr.insert(SQLiteUtil.DEV_DETAIL_URI, values("mac_id", "AA", "start_time", "201606011200"));
        cr.insert(SQLiteUtil.DEV_DATES_URI, values("mac_id", "AA", "date", "20160601", "score", 80));
        cr.insert(SQLiteUtil.SOUNDS_URI, values("sound_id", 10, "sound_name", "rec"));
        int n = cr.bulkInsert(SQLiteUtil.DEV_RAW_DATA_URI, new ContentValues[]{
                values("mac_id", "AA", "start_time", "201606011200"),
                values("mac_id", "AA", "start_time", "201606011201")});
        // bulkInsert returns the number of rows it inserted, two here.
        assertEquals(2, n);
        for (Uri uri : new Uri[]{SQLiteUtil.CONTENT_URI, SQLiteUtil.PHONE_SETTINGS_URI, SQLiteUtil.DEV_DETAIL_URI,
                SQLiteUtil.DEV_DATES_URI, SQLiteUtil.SOUNDS_URI}) {
            assertEquals(uri.toString(), 1, count(uri, null));
            // Reads the URIs that the shadow resolver recorded as notified.
            assertTrue(shadowOf(cr).getNotifiedUris().stream().anyMatch(u -> u.uri.equals(uri)));
        }
        // The start_time values compare as strings, so both raw minutes match.
        assertEquals(2, count(SQLiteUtil.DEV_RAW_DATA_URI, "start_time >= '201606011200'"));

        assertEquals(1, cr.update(SQLiteUtil.CONTENT_URI, values("dev_name", "Desk"), "mac_id=?", new String[]{"AA"}));
        Cursor c = cr.query(SQLiteUtil.CONTENT_URI, new String[]{"dev_name"}, "mac_id=?", new String[]{"AA"}, null);
        c.moveToFirst();
        assertEquals("Desk", c.getString(0));
        c.close();

        // The quoted '10' matches because sound_id was stored as the string "10".
        assertEquals(1, cr.delete(SQLiteUtil.SOUNDS_URI, "sound_id='10'", null));
        assertEquals(0, count(SQLiteUtil.SOUNDS_URI, null));
    }
}
