/*
 * Turns newly downloaded posture records of the current device into two derived tables: per-day
 * summaries and timeline fragments with screen coordinates. analyzeRawData runs the work on a new
 * thread. It reads raw records newer than the end of the last stored detail record and summarises
 * them per day, merging with a stored day that the new data continues. It writes those days to the
 * dates table, then groups consecutive records of one lean level into fragments held in
 * UiParserCache. parserUIData4Coordinate places each fragment on a one-day-per-screen-width
 * timeline, get_update_ThirtyDaysData merges them with the last 30 days of stored fragments into
 * WRApplication.uiCache, and storeUiParserCacheToDB notifies listeners and writes the fragments
 * back. Instance fields and one static flag carry state between these steps, so their order in the
 * runnable matters.
 */
package app.drarorio.posecare.parser;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import app.drarorio.posecare.WRApplication;
import app.drarorio.posecare.util.AppUtils;
import app.drarorio.posecare.util.PoseRawData;
import app.drarorio.posecare.util.SQLiteUtil;
import app.drarorio.posecare.util.UICache;
import app.drarorio.posecare.util.UiDaysCache;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Register both listeners before calling analyzeRawData: refreshDaysUi is called without a null
 * check, and a missing reload listener makes sendFinishedBrdCast skip the ready broadcast.
 */
public class DraroRioDatabaseParser {

    private static final String TAG = "DraroRioDatabaseParser";

    private Context mContext;
    private ContentResolver mCR;
    /**
     * One ContentValues reused for single-row updates and inserts; each use clears it afterwards
     * so the keys of one row do not leak into the next.
     */
    private ContentValues mCV;

    /**
     * Start time of the last stored detail record, or the default sync time when none exists; set
     * by getForeEndTime and compared by day in parserUIData4Coordinate.
     */
    private String strBgnTimeOfForeLastRecord;
    /**
     * End time of that record, from its start and duration through the end-time helper; it is the
     * lower bound of the raw-data query and, when equal to the default sync time, marks an empty
     * history.
     */
    private String strEndTimeOfForeLastRecord;

    /**
     * Describe the newest fragment of the current run; set in parserUIData4Coordinate, and the
     * start anchors the 30-day window in get_update_ThirtyDaysData.
     */
    private String strBgnTimeOfNewLastRecord;
    private String strEndTimeOfNewLastRecord;
    private int iDurableTimeOfNewLastRecord;

    /**
     * Static, so shared by every instance; set by chkAndComposeLstDay and read, then reset, by
     * updateDaysDB, telling it that daysInfo[0] replaces a day already in the dates table.
     */
    private static boolean isNeedUpdateLstDay = false;

    /**
     * Per-day summaries of the current run from analyzeRawToDays; chkAndComposeLstDay may replace
     * entry 0 with a full-day recomputation.
     */
    private ArrayList<UiDaysCache.UiSingleDayInfo> newDaysInfo;

    /**
     * Selectors for getNewDwnLdRawData: every record from the stored end time on, or every record
     * on that end time's day.
     */
    private static final int ALL_RAW_DATA = 0;
    private static final int ONE_DAY_RAW_DATA = 1;

    /**
     * Row count of the latest raw query, including the one-day re-read done by
     * chkAndComposeLstDay; outside getNewDwnLdRawData it only appears in logs.
     */
    private int iRawDataTotalQty;

    private onReloadUiDataListener mOnReloadUiDataListener;
    private onRefreshDaysUiListener mOnRefreshDaysUiListener;

    /**
     * Raw records of the current run; run() sets it back to null when it finishes.
     */
    private PoseRawData mPoseNewDwnLdRawData;
    /**
     * Fragments found by run(), kept as parallel lists; storeUiParserCacheToDB sets it to null and
     * addCategoryData2UiCache builds a new one on the next run.
     */
    private UiParserCache uiNewDataCache2Parser;
    /**
     * Broadcast actions: BRD_UPDATE_UI_DATA_READY after new fragments are merged,
     * BRD_RAW_DATA_NONE when no new raw record exists.
     */
    public final static String BRD_UPDATE_UI_DATA_READY = "update_ui_date_ready";
    public final static String BRD_RAW_DATA_NONE = "update_ui_date_null";
    public final static String WR_UI_DB_UPDATE_SUCCESS = "ble_update_ui_database_success";

    /**
     * Decided in parserUIData4Coordinate; false makes storeUiParserCacheToDB rewrite stored
     * coordinates, which get_update_ThirtyDaysData shifted left by intervalOfDays screen widths.
     */
    private boolean isSameDay = false;
    private int intervalOfDays = 0;

    /**
     * Number of stored fragments placed at the front of the merged cache; entries below this index
     * are existing rows to update, the rest are new rows to insert.
     */
    private int updateForeDataSize = 0;

    public DraroRioDatabaseParser(Context context) {

        this.mContext = context;
        // originX is the timeline's left margin in pixels, the configured origin scaled by screen
        // density; every x coordinate computed later is offset by it, and the usable day width is
        // the screen width minus it on both sides.
        originX = WRApplication.originX_coordinate * WRApplication.screen_Density_Coefficient;
        mCR = mContext.getContentResolver();

        mCV = new ContentValues();
        uiNewDataCache2Parser = new UiParserCache();

    }

    /**
     * Both listeners are called from the worker thread started by analyzeRawData, not from the
     * thread that registered them.
     */
    public void setCallback(onReloadUiDataListener callback) {
        Log.d(TAG, "robin, setCallback mOnReloadUiDataListener =============================>");
        mOnReloadUiDataListener = callback;
    }

    /**
     * refreshDaysUi is called after new days are appended to UiDaysCache.daysInfoArray and before
     * they are written to the database.
     */
    public void setDaysUiCallback(onRefreshDaysUiListener callback) {
        Log.d(TAG, "robin, setDaysUiCallback mOnRefreshDaysUiListener =============================>");
        mOnRefreshDaysUiListener = callback;
    }

    public interface onReloadUiDataListener {
        public void reloadUiData();
    }

    public interface onRefreshDaysUiListener {
        public void refreshDaysUi();
    }

    /*
     * get end time of the fore last record in local database
     */

    private String getForeEndTime()
    {
        // Returns the end time of the device's last detail record, computed from its start and
        // duration, and stores that start in strBgnTimeOfForeLastRecord. No sort order is passed,
        // so "last" is the last row in the provider's default order. With no record, both fore
        // fields become the default sync time and that value is returned, so the raw query then
        // starts from it. In the found branch the caller assigns the returned end time to
        // strEndTimeOfForeLastRecord.
        String startTimeTmp;
        String[] projectionTmps = new String[] {
                "start_time",
                "durable_time"
        };

        String selectionTmp = null;
        selectionTmp = "mac_id='" +  WRApplication.existDevMac + "'";

        ContentResolver cR = mContext.getContentResolver();
        Cursor cur = cR.query(SQLiteUtil.DEV_DETAIL_URI, projectionTmps, selectionTmp, null, null);

        if (cur != null && cur.moveToLast())
        {
            strBgnTimeOfForeLastRecord = cur.getString(cur.getColumnIndex("start_time"));
            int iDurTime_Tmp = cur.getInt(cur.getColumnIndex("durable_time"));
            Log.e(TAG, "robin, try to get the real last ui data record time, start = "
                    + strBgnTimeOfForeLastRecord + ", and durable = " + iDurTime_Tmp
                    + " =========================>");
            cur.close();
            startTimeTmp = AppUtils.getSimpleRecordEndTime(strBgnTimeOfForeLastRecord,
                    iDurTime_Tmp);
            return startTimeTmp;

        } else {
            if(cur != null)
                cur.close();
            // This fixed fallback marks an empty history. parserUIData4Coordinate compares
            // strEndTimeOfForeLastRecord against the same constant.
            strBgnTimeOfForeLastRecord = AppUtils.DEFAULT_SYNC_TIME;
            strEndTimeOfForeLastRecord = AppUtils.DEFAULT_SYNC_TIME;
            return strBgnTimeOfForeLastRecord;
        }
    }

    /*
     * read raw data from database, store in PoseRawData
     */

    private PoseRawData getNewDwnLdRawData(int type) {
        // Reads raw records into a PoseRawData sized by the cursor count. Every call refreshes
        // strEndTimeOfForeLastRecord through getForeEndTime first. Returns null when the query
        // fails, finds no row, or finds no row with a valid start time.
        PoseRawData poseRawData;

        strEndTimeOfForeLastRecord = getForeEndTime();
        String selectionTmp = null;

        if (type == ALL_RAW_DATA) {
            Log.i(TAG, "robin, getNewDwnLdRawData() type = ALL_RAW_DATA , the start time is "
                    + strEndTimeOfForeLastRecord + " ========================>");
            // The query takes rows from the end of the last stored detail record on. The
            // string comparison works because times are fixed-width yyyyMMddHHmm.
            selectionTmp = "mac_id='" +  WRApplication.existDevMac + "' AND "
                    + "start_time >= " + "'" + strEndTimeOfForeLastRecord + "'";
        } else if (type == ONE_DAY_RAW_DATA) {
            Log.i(TAG, "robin, getNewDwnLdRawData() type = ONE_DAY_RAW_DATA , the start time is "
                    + strEndTimeOfForeLastRecord + " ========================>");
            // Only the first 8 characters, the yyyyMMdd day, go into the LIKE pattern, so any
            // minute of that day matches.
            selectionTmp = "mac_id='" +  WRApplication.existDevMac + "' AND "
                    + "start_time LIKE " + "'" + strEndTimeOfForeLastRecord.substring(0, 8) + "%'";
        }

        String[] columns = new String[]{
                "start_time",
                "correct_qty",
                "err_f_lean_qty",
                "err_f_glean_qty",
                "err_f_slean_qty",
                "err_b_lean_qty",
                "err_b_glean_qty",
                "err_b_slean_qty",
                "err_l_lean_qty",
                "err_l_glean_qty",
                "err_l_slean_qty",
                "err_r_lean_qty",
                "err_r_glean_qty",
                "err_r_slean_qty"
        };

        ContentResolver cR = mContext.getContentResolver();
        Cursor cur = cR.query(SQLiteUtil.DEV_RAW_DATA_URI, columns, selectionTmp, null, null);

        if (cur == null) {
            Log.e(TAG, "robin, there is something wrong when get the raw data ================>");
            return null;
        }

        iRawDataTotalQty = cur.getCount();

        if (iRawDataTotalQty == 0) {
            cur.close();
            Log.e(TAG, "robin, there is not any data when try to get the raw data ================>");
            return null;
        }

        poseRawData = new PoseRawData(iRawDataTotalQty);
        int i = 0;
        int allWrongDataQty = 0;
        Log.i(TAG, "robin, the quantity of new poseData = " + iRawDataTotalQty
                + " ===========================>");
        // The zero-count return above ensures there is a first row to move to.
        cur.moveToFirst();
        String strTmp = cur.getString(cur.getColumnIndex("start_time"));
        do {
            poseRawData.mStartTime[i] = cur.getString(cur.getColumnIndex("start_time"));
            // A row with an invalid start time does not advance i, so the next row overwrites slot
            // i; if the last row is invalid, its value sits past i and the trim below removes it.
            if (!AppUtils.checkTimeIsValid(poseRawData.mStartTime[i], AppUtils.TYPE_TIME_YYYYMMDDHHMM)) {
                Log.e(TAG, "robin, getNewDwnLdRawData()" +
                        " the start time of a record is wrong ======================> ");
                allWrongDataQty++;
            } else {
                // The quantities are read only for valid rows, so slot i always pairs a valid
                // start time with its own counts.
                poseRawData.mCorrectQty[i] = cur.getInt(cur.getColumnIndex("correct_qty"));
                poseRawData.mFront_leanQty[i] = cur.getInt(cur.getColumnIndex("err_f_lean_qty"));
                poseRawData.mFront_Glean[i] = cur.getInt(cur.getColumnIndex("err_f_glean_qty"));
                poseRawData.mFront_Slean[i] = cur.getInt(cur.getColumnIndex("err_f_slean_qty"));
                poseRawData.mBack_leanQty[i] = cur.getInt(cur.getColumnIndex("err_b_lean_qty"));
                poseRawData.mBack_Glean[i] = cur.getInt(cur.getColumnIndex("err_b_glean_qty"));
                poseRawData.mBack_Slean[i] = cur.getInt(cur.getColumnIndex("err_b_slean_qty"));
                poseRawData.mLeft_leanQty[i] = cur.getInt(cur.getColumnIndex("err_l_lean_qty"));
                poseRawData.mLeft_Glean[i] = cur.getInt(cur.getColumnIndex("err_l_glean_qty"));
                poseRawData.mLeft_Slean[i] = cur.getInt(cur.getColumnIndex("err_l_slean_qty"));
                poseRawData.mRight_leanQty[i] = cur.getInt(cur.getColumnIndex("err_r_lean_qty"));
                poseRawData.mRight_Glean[i] = cur.getInt(cur.getColumnIndex("err_r_glean_qty"));
                poseRawData.mRight_Slean[i] = cur.getInt(cur.getColumnIndex("err_r_slean_qty"));
                i++;
            }

        } while (cur.moveToNext());

        Log.i(TAG, "robin, the quantity of poseData is i = " + i
                + "; poseRawData.mStartTime[0] = " + poseRawData.mStartTime[0] +
                "; strTmp = " + strTmp
                +  " ===========================>");
        Log.i(TAG, "robin, the quantity of invalid poseData is inValidDataQuantity = " + allWrongDataQty
                +  " ===========================>");

        cur.close();
        // Only the start-time array is trimmed to the valid count; the quantity arrays keep their
        // original length, with spare tail slots.
        poseRawData.mStartTime = java.util.Arrays.copyOf(poseRawData.mStartTime, i);
        return (i == 0) ? null : poseRawData;
    }


    /**
     * Appends one fragment to the parser cache. serialNum is the index of the fragment's last
     * record and durableTime its record count, so the first record is serialNum - (durableTime -
     * 1): a 3-record fragment ending at index 5 starts at index 3 and takes that record's start
     * time. The x coordinates start as -10 placeholders that parserUIData4Coordinate overwrites.
     */
    private void addCategoryData2UiCache(int type, int durableTime, int serialNum) {

        String startTimeTmp;
        int firstStageNum = serialNum - (durableTime - 1);
        startTimeTmp = mPoseNewDwnLdRawData.mStartTime[firstStageNum];
        Log.d(TAG, "robin, addCategoryData2UiCache() mPoseNewDwnLdRawData.mStartTime = "
                + mPoseNewDwnLdRawData.mStartTime[firstStageNum]
                + ", type = " + type + ", durableTime = "
                + durableTime + ", serialNum = " + serialNum + ", firstStageNum = " + firstStageNum
                + " =============>");

        // storeUiParserCacheToDB leaves the cache null after each run, so the first fragment of a
        // later run reaches this branch and gets a fresh cache.
        if (uiNewDataCache2Parser == null) {
            Log.e(TAG, "robin, the uiNewDataCache2Parser is null ============> ");
            uiNewDataCache2Parser = new UiParserCache();
        } else if (uiNewDataCache2Parser.startTimes == null) {
            try {
                Thread.sleep(150);
            } catch (Exception e) {
                Log.e(TAG, "robin, addCategoryData2UiCache() sleep error ==========> ");
            }

        }

        uiNewDataCache2Parser.startTimes.add(startTimeTmp);
        uiNewDataCache2Parser.durableTimes.add(durableTime);
        uiNewDataCache2Parser.errorTypes.add(type);
        uiNewDataCache2Parser.startX.add(-10f);
        uiNewDataCache2Parser.endX.add(-10f);

    }

    /*
     * store ui data to database
     */

    private void storeUiParserCacheToDB() {

        // Writes the merged cache back to the detail table. Stored rows, the first
        // updateForeDataSize entries, get new coordinates only in the different-day case. Every
        // later entry is bulk inserted as a new row. Listeners are notified before any write, then
        // the parser cache is dropped and the refresh flag cleared.
        int i = 0;
        Log.i(TAG ,"robin, updateForeDataSize = " + updateForeDataSize
                + "; uiNewDataCache2Parser.startTimes.size() = "
                + uiNewDataCache2Parser.startTimes.size() + " ==============>");

        // work on a copy of the ui cache

        UICache UiCacheCopySave2DB = new UICache(WRApplication.uiCache.size);
        // The arrays are copied first, so later changes to WRApplication.uiCache's arrays, for
        // instance while listeners reload, do not reach the rows written below.
        System.arraycopy(WRApplication.uiCache.startX, 0, UiCacheCopySave2DB.startX, 0,
                WRApplication.uiCache.size);

        System.arraycopy(WRApplication.uiCache.endX, 0, UiCacheCopySave2DB.endX, 0,
                WRApplication.uiCache.size);

        System.arraycopy(WRApplication.uiCache.startTimes, 0, UiCacheCopySave2DB.startTimes, 0,
                WRApplication.uiCache.size);
        System.arraycopy(WRApplication.uiCache.durableTimes, 0, UiCacheCopySave2DB.durableTimes, 0,
                WRApplication.uiCache.size);
        System.arraycopy(WRApplication.uiCache.errorTypes, 0, UiCacheCopySave2DB.errorTypes, 0,
                WRApplication.uiCache.size);

        Log.d(TAG, "robin, send BRD_UPDATE_UI_DATA_READY =================>");
        sendFinishedBrdCast(BRD_UPDATE_UI_DATA_READY);// notify the UI thread to reload the ui data


        // Stored rows are rewritten only when the days differ, the case in which
        // get_update_ThirtyDaysData moved them left by intervalOfDays screen widths.
        if (!isSameDay) {
            Log.d(TAG, "robin, storeUiParserCacheToDB() the new and old last day "
                    + "aren't same day , needing to modify the old data coordination =============> ");

            mCV.clear();

            for (i = 0; i < updateForeDataSize; i++) {

                // Rows are matched by device and start time, so within this update a start time
                // identifies one stored fragment of the device.
                String where;
                where = "mac_id='" + WRApplication.existDevMac + "'" + " AND "
                        + "start_time = " + "'" + UiCacheCopySave2DB.startTimes[i] + "'";

                mCV.put("startX", AppUtils.roundFloat(UiCacheCopySave2DB.startX[i], 3, 4));
                mCV.put("endX", AppUtils.roundFloat(UiCacheCopySave2DB.endX[i], 3, 4));

                Log.d(TAG, "robin, storeUiParserCacheToDB() UiCacheCopySave2DB.startTimes[" + i
                        + "] = " + UiCacheCopySave2DB.startTimes[i]
                        + ", UiCacheCopySave2DB.startX[i] = " + UiCacheCopySave2DB.startX[i]
                        + " ==============> ");

                mCR.update(SQLiteUtil.DEV_DETAIL_URI, mCV, where, null);

                mCV.clear();
            }
        } else {
            // store new ui data into db
            Log.d(TAG, "robin, storeUiParserCacheToDB() the new and old last day are the same day ,"
                    + " don't modify the old data coordination =============> ");
            // The same-day branch also resets isSameDay and intervalOfDays for the next run; the
            // other branch already leaves isSameDay false.
            i = updateForeDataSize; // don't to modify data in db, just add data into db
            isSameDay = false; //restore to false
            intervalOfDays = 0;
        }

        mCV.clear();
        // add the data from casheParser to database
        ContentValues[] cvs = new ContentValues[UiCacheCopySave2DB.size - i];
        // Both branches leave i at updateForeDataSize, so cvs holds one entry per new fragment: 12
        // merged entries with 10 stored give 2 rows to insert.
        int j = 0;

        while (i < UiCacheCopySave2DB.size) {
            UiCacheCopySave2DB.startX[i] = AppUtils.roundFloat(UiCacheCopySave2DB.startX[i], 3, 4);
            UiCacheCopySave2DB.endX[i] = AppUtils.roundFloat(UiCacheCopySave2DB.endX[i], 3, 4);

            // Each row needs its own ContentValues because cvs holds references; reusing one
            // object would make every slot the last row. mCV ends up as the last row's object,
            // which the clear after bulkInsert empties.
            mCV = new ContentValues();
            mCV.put("mac_id", WRApplication.existDevMac);
            mCV.put("start_time", UiCacheCopySave2DB.startTimes[i]);
            mCV.put("durable_time", UiCacheCopySave2DB.durableTimes[i]);
            mCV.put("serious_level", UiCacheCopySave2DB.errorTypes[i]);
            mCV.put("startX", UiCacheCopySave2DB.startX[i]);
            mCV.put("endX", UiCacheCopySave2DB.endX[i]);
            Log.i(TAG, "robin, WRApplication.uiCache.startX[i] = "
                    + UiCacheCopySave2DB.startX[i] + " ==============>");
            cvs[j] = mCV;

            i++;
            j++;
        }

        mCR.bulkInsert(SQLiteUtil.DEV_DETAIL_URI, cvs);

        Log.i(TAG, "robin, SERIOUS_LEVEL = "
                + String.valueOf(uiNewDataCache2Parser.errorTypes.get(0))
                + "; startX = " + UiCacheCopySave2DB.startX[0]
                + " ==============>");

        updateForeData();

        mCV.clear();

        uiNewDataCache2Parser = null;
        WRApplication.isRefreshUiDataSuc = false;

        System.gc();

    }

    private void updateForeData() {

    }

    /*
     * get the last record of the days list
     */

    private UiDaysCache.UiSingleDayInfo getLastRecordFromDaysDB() {

        // Returns the last entry of the in-memory days list; on an empty list ArrayList.get throws
        // IndexOutOfBoundsException.
        return UiDaysCache.daysInfoArray.get(UiDaysCache.daysInfoArray.size() - 1);
    }

    /*
     * analyze raw data to days data
     */

    private static final int DAY_NONE_COEFFICIENT = 0;
    /**
     * Weight per record of a run when a day is scored: a serious run of n records adds n, a
     * general run adds 0.7 times n, and correct runs add nothing.
     */
    private static final int DAY_SERIOUS_COEFFICIENT = 1;
    private static final float DAY_GENERAL_COEFFICIENT = 0.7f;

    /**
     * Lean levels, used for a day's errLevel, as the posture state in run() and as the stored
     * serious_level; a higher value is a milder level.
     */
    public static final int DAY_LEAN_SERIOUS = 1;
    public static final int DAY_LEAN_GENERAL = 2;
    public static final int DAY_LEAN_NONE = 3;

    /**
     * Run types for analyzeRawToDays; UNKNOWN is only the state before a day's first record, so
     * that record never closes a run.
     */
    private static final int FRAGMENT_TYPE_UNKNOWN = 0;
    private static final int FRAGMENT_TYPE_SERIOUS = 1;
    private static final int FRAGMENT_TYPE_GENERAL = 2;
    private static final int FRAGMENT_TYPE_CORRECT = 3;

    /**
     * Groups time-ordered records into one summary per calendar day, taken from the first 8
     * characters of the start time. The loop goes one step past the last record so the end of data
     * closes the final day the same way a day change does. For each day it sums lean counts,
     * counts records with any lean, counts every record as wear time, tracks the level, and
     * collects run weights for AppUtils.getScore. Returns null for null or empty input.
     */
    private ArrayList<UiDaysCache.UiSingleDayInfo> analyzeRawToDays(PoseRawData poseRawData) {

        if (poseRawData == null || poseRawData.getSize() <= 0) {
            return null;
        }

        // based the pose raw data, using the method to compute the following data

        ArrayList<UiDaysCache.UiSingleDayInfo> newDaysInfoTmp = new ArrayList<>();
        UiDaysCache.UiSingleDayInfo singleDayInfo = new UiDaysCache.UiSingleDayInfo();
        ArrayList<Float> scoreCollector = new ArrayList<>();

        singleDayInfo.date = poseRawData.mStartTime[0].substring(0, 8);

        int serious_N = 0;
        int general_N = 0;

        int errTypeContinuous = 1;
        int oldType = FRAGMENT_TYPE_UNKNOWN;

        for (int i = 0; i <= poseRawData.mStartTime.length; i++) {

            // A day ends when the data ends or the next record is on another day; the pending run
            // is closed before scoring, so no run spans two days.
            if (i == poseRawData.mStartTime.length
                    || !AppUtils.isSameDay(singleDayInfo.date, poseRawData.mStartTime[i])) {
                Log.d(TAG, "robin, analyzeRawToDays() date( " + singleDayInfo.date + " )end ===========> ");

                // finish an object to handle the rest qty

                if (oldType == FRAGMENT_TYPE_SERIOUS) {
                    float timeCoefficient = DAY_SERIOUS_COEFFICIENT * errTypeContinuous;
                    scoreCollector.add(timeCoefficient);

                } else if (oldType == FRAGMENT_TYPE_GENERAL) {
                    float timeCoefficient = DAY_GENERAL_COEFFICIENT * errTypeContinuous;
                    scoreCollector.add(timeCoefficient);

                }

                // getScore receives the collected run weights together with the day's wear time in
                // records.
                singleDayInfo.score = AppUtils.getScore(scoreCollector, singleDayInfo.wearTime);

                // store the things
                newDaysInfoTmp.add(singleDayInfo);

                // set to the new one
                if (i == poseRawData.mStartTime.length) {
                    break;
                } else {
                    // The record that opened the new day is then counted below in this same
                    // iteration.
                    singleDayInfo = new UiDaysCache.UiSingleDayInfo();
                    singleDayInfo.date = poseRawData.mStartTime[i].substring(0, 8);
                    oldType = FRAGMENT_TYPE_UNKNOWN;
                    serious_N = 0;
                    general_N = 0;
                    errTypeContinuous = 1;
                    scoreCollector.clear();
                }
            }

            singleDayInfo.errFrontQty += poseRawData.mFront_leanQty[i];
            singleDayInfo.errBackQty += poseRawData.mBack_leanQty[i];
            singleDayInfo.errLeftQty += poseRawData.mLeft_leanQty[i];
            singleDayInfo.errRightQty += poseRawData.mRight_leanQty[i];

            // errorFlag lets allErrTime count a record once, even when it has leans in several
            // directions.
            int errorFlag = 0;

            if (poseRawData.mFront_leanQty[i] > 0) {
                singleDayInfo.errFrontTime++;
                errorFlag = 1;
            }

            if (poseRawData.mBack_leanQty[i] > 0) {
                singleDayInfo.errBackTime++;
                errorFlag = 1;
            }

            if (poseRawData.mLeft_leanQty[i] > 0) {
                singleDayInfo.errLeftTime++;
                errorFlag = 1;
            }

            if (poseRawData.mRight_leanQty[i] > 0) {
                singleDayInfo.errRightTime++;
                errorFlag = 1;
            }

            singleDayInfo.allErrTime += errorFlag;

            singleDayInfo.allErrQuantity +=
                    (poseRawData.mFront_leanQty[i] + poseRawData.mBack_leanQty[i] +
                            poseRawData.mLeft_leanQty[i] + poseRawData.mRight_leanQty[i]);

            // tmpSerious and tmpGeneral are this record's totals; serious_N and general_N
            // accumulate them over the day.
            int tmpSerious = poseRawData.mFront_Slean[i] + poseRawData.mBack_Slean[i]
                    + poseRawData.mLeft_Slean[i] + poseRawData.mRight_Slean[i];
            int tmpGeneral = poseRawData.mFront_Glean[i] + poseRawData.mBack_Glean[i]
                    + poseRawData.mLeft_Glean[i] + poseRawData.mRight_Glean[i];

            serious_N += tmpSerious;
            general_N += tmpGeneral;

            // The level is recomputed after each record from the day totals, so the final value
            // reflects the whole day: none when both are 0, general when there is no serious lean
            // or fewer serious than general, otherwise serious. With 4 serious and 4 general the
            // day is serious.
            if (serious_N == 0 && general_N == 0) {
                singleDayInfo.errLevel = DAY_LEAN_NONE;
            } else if (serious_N == 0 || serious_N < general_N) {
                singleDayInfo.errLevel = DAY_LEAN_GENERAL;
            } else {
                singleDayInfo.errLevel = DAY_LEAN_SERIOUS;
            }

            singleDayInfo.wearTime++;

            // Errors per 60 records of wear time, truncated to int: 30 errors over 90 records give
            // 30 / 1.5 = 20.
            singleDayInfo.errFrequency = (int) ((float) singleDayInfo.allErrQuantity
                    / (singleDayInfo.wearTime / 60f));

            // the following code is to compute the possible score
            // once there's a serious lean occur, the coefficient is serious
            // in reverse, it's general
            // if nothing happens, still compute the score while it makes no sense

            int thisType;

            // A record is serious if it has any serious lean, otherwise general if it has any
            // general lean, otherwise correct.
            if (tmpSerious > 0) {
                thisType = FRAGMENT_TYPE_SERIOUS;
            } else if (tmpGeneral > 0) {
                thisType = FRAGMENT_TYPE_GENERAL;
            } else {
                thisType = FRAGMENT_TYPE_CORRECT;
            }

            // errTypeContinuous is the length of the current run. When the type changes, a
            // finished serious or general run adds its weight and the count restarts at 1. For
            // example, S, S, G, C adds 2.0 at the G and 0.7 at the C, and the trailing correct run
            // adds nothing at the day's end.
            if (thisType != oldType) {
                if (oldType == FRAGMENT_TYPE_SERIOUS) {
                    float timeCoefficient = DAY_SERIOUS_COEFFICIENT * errTypeContinuous;
                    scoreCollector.add(timeCoefficient);
                    errTypeContinuous = 1;
                } else if (oldType == FRAGMENT_TYPE_GENERAL) {
                    float timeCoefficient = DAY_GENERAL_COEFFICIENT * errTypeContinuous;
                    scoreCollector.add(timeCoefficient);
                    errTypeContinuous = 1;
                } else {
                    errTypeContinuous = 1;
                }
            } else {
                errTypeContinuous++;
            }
            oldType = thisType;
        }

        return newDaysInfoTmp;
    }

    /*
     * verify the last day of fore data can be the same as the days which isn't synchronise
     * if yes, modify the days data while now, the newDaysInfo is new
     */

    private boolean chkAndComposeLstDay(PoseRawData poseRawData) {

        // Checks whether the first new record falls on the same day as the stored end time, after
        // the end-time helper moves that time by -1. If so, and both the stored days list and
        // newDaysInfo are non-empty, it re-reads every raw record of that day, rebuilds the day
        // from scratch into newDaysInfo[0], drops the last in-memory day, and sets
        // isNeedUpdateLstDay so updateDaysDB updates that date. Returns true only for a shared day
        // whose rebuild did not fail; parseToDaysInfo does not use the result.
        Log.d(TAG, "robin, chkAndComposeLstDay() poseRawData.mStartTime[0] = "
                + poseRawData.mStartTime[0] + ", strEndTimeOfForeLastRecord = "
                + strEndTimeOfForeLastRecord +  " =========> ");

        if (AppUtils.isSameDay(poseRawData.mStartTime[0],
                AppUtils.getSimpleRecordEndTime(strEndTimeOfForeLastRecord, -1))) {

            Log.e(TAG, "robin, the first data of the new data and the last data " +
                    "of the old data belong to the same day ===================> ");
            if (UiDaysCache.daysInfoArray.size() == 0 || newDaysInfo == null
                    || newDaysInfo.size() == 0) {
                Log.d(TAG, "robin, direct to write db =========> ");
                isNeedUpdateLstDay = false;
            } else {

                isNeedUpdateLstDay = true;
                // This call repeats getForeEndTime and overwrites iRawDataTotalQty, but it assigns
                // a local, so mPoseNewDwnLdRawData keeps the new records for run().
                PoseRawData oneDayPoseRawData = getNewDwnLdRawData(ONE_DAY_RAW_DATA);

                ArrayList<UiDaysCache.UiSingleDayInfo> daysInfo_sameDay =
                        analyzeRawToDays(oneDayPoseRawData);

                // The query covers a single date, so exactly one day is expected; on any other
                // result newDaysInfo[0] keeps the partial summary and the flag is cleared.
                if (daysInfo_sameDay != null && daysInfo_sameDay.size() == 1) {
                    UiDaysCache.UiSingleDayInfo NewFirstDayInfo = daysInfo_sameDay.get(0);
                    newDaysInfo.set(0, NewFirstDayInfo);
                    // The last in-memory entry is removed here, and updateDaysDB then appends the
                    // rebuilt day in its place.
                    UiDaysCache.daysInfoArray
                            .remove(UiDaysCache.daysInfoArray.size() - 1);
                } else {
                    Log.e(TAG, "robin, chkAndComposeLstDay() error when analyzeRawToDays()" +
                            " ===========> ");
                    isNeedUpdateLstDay = false;

                    return false;
                }
            }


        } else {
            isNeedUpdateLstDay = false;
            Log.i(TAG, "robin, the first data of the new data and the last data "
                    + "of the old data belong to different days ===================> ");
            return false;
        }

        return true;
    }

    /*
     * update days data to database
     */

    private boolean updateDaysDB(ArrayList<UiDaysCache.UiSingleDayInfo> daysInfo) {

        // Appends the days to the in-memory list, notifies the days listener, then writes each day
        // to the dates table, keyed by device and date. Entry 0 is updated or inserted when
        // isNeedUpdateLstDay is set; every other entry is inserted when no row exists for its date
        // and updated otherwise. Returns false and clears the flag on every path.
        if (daysInfo == null || daysInfo.size() <= 0) {
            Log.e(TAG, "robin, updateDaysDB() data is null =============> ");

            isNeedUpdateLstDay = false;
            return false;
        }

        // refreshDaysUi runs before the database writes below, on the worker thread, and needs
        // setDaysUiCallback to have been called because it is not null-checked.
        UiDaysCache.daysInfoArray.addAll(daysInfo);
        // Notify

        mOnRefreshDaysUiListener.refreshDaysUi();

        // write to database
        int i = 0;

        if (isNeedUpdateLstDay) {
            // update the last day already stored
            Log.i(TAG, "robin, updateDaysDB() update the last day of the old " +
                    "message ===============> ");
            String where = "mac_id='" + WRApplication.existDevMac  + "'" + " AND "
                    + "date = " + "'" + daysInfo.get(0).date + "'";

            mCV.put("score", daysInfo.get(0).score);
            mCV.put("err_time", daysInfo.get(0).allErrTime);
            mCV.put("total_time", daysInfo.get(0).wearTime);
            mCV.put("err_quantity", daysInfo.get(0).allErrQuantity);
            mCV.put("err_freq", daysInfo.get(0).errFrequency);
            mCV.put("err_level", daysInfo.get(0).errLevel);
            mCV.put("err_f_lean_qty", daysInfo.get(0).errFrontQty);
            mCV.put("err_f_lean_time", daysInfo.get(0).errFrontTime);
            mCV.put("err_b_lean_qty", daysInfo.get(0).errBackQty);
            mCV.put("err_b_lean_time", daysInfo.get(0).errBackTime);
            mCV.put("err_l_lean_qty", daysInfo.get(0).errLeftQty);
            mCV.put("err_l_lean_time", daysInfo.get(0).errLeftTime);
            mCV.put("err_r_lean_qty", daysInfo.get(0).errRightQty);
            mCV.put("err_r_lean_time", daysInfo.get(0).errRightTime);

            // A null cursor skips the write for this day, and the flag is still consumed.
            Cursor cur = mCR.query(SQLiteUtil.DEV_DATES_URI, null, where,null, null);
            if (cur != null && cur.moveToNext()) {
                mCR.update(SQLiteUtil.DEV_DATES_URI, mCV, where, null);
            } else if (cur != null) {
                // mac_id and date are only needed when inserting; the update matches them through
                // the where clause.
                mCV.put("mac_id", WRApplication.existDevMac);
                mCV.put("date", daysInfo.get(0).date);
                mCR.insert(SQLiteUtil.DEV_DATES_URI, mCV);
            }

            mCV.clear();

            if(cur != null) {
                cur.close();
            }

            // Starting the loop at 1 keeps entry 0 from being written a second time.
            i = 1;
        }

        // insert the other data to the database
        for (; i < daysInfo.size(); i++) {
            mCV.put("mac_id", WRApplication.existDevMac);
            mCV.put("score", daysInfo.get(i).score);
            mCV.put("date", daysInfo.get(i).date);
            mCV.put("err_time", daysInfo.get(i).allErrTime);
            mCV.put("total_time", daysInfo.get(i).wearTime);
            mCV.put("err_quantity", daysInfo.get(i).allErrQuantity);
            mCV.put("err_freq", daysInfo.get(i).errFrequency);
            mCV.put("err_level", daysInfo.get(i).errLevel);
            mCV.put("err_f_lean_qty", daysInfo.get(i).errFrontQty);
            mCV.put("err_f_lean_time", daysInfo.get(i).errFrontTime);
            mCV.put("err_b_lean_qty", daysInfo.get(i).errBackQty);
            mCV.put("err_b_lean_time", daysInfo.get(i).errBackTime);
            mCV.put("err_l_lean_qty", daysInfo.get(i).errLeftQty);
            mCV.put("err_l_lean_time", daysInfo.get(i).errLeftTime);
            mCV.put("err_r_lean_qty", daysInfo.get(i).errRightQty);
            mCV.put("err_r_lean_time", daysInfo.get(i).errRightTime);

            String where = "mac_id = " + "'" + WRApplication.existDevMac + "'" + " AND "
                    + "date = " + "'" + daysInfo.get(i).date + "'";
            Cursor cur = mCR.query(SQLiteUtil.DEV_DATES_URI, null, where, null, null);

            // Insert only when the cursor has no row for the date; an existing row is updated
            // instead, so processing the same date again does not add a duplicate.
            if (cur != null && (!cur.moveToNext() || cur.getCount() == 0)) {
                Log.i(TAG, "robin, updateDaysDB() insert a new record of the date " +
                        daysInfo.get(i).date + " ===============> ");
                mCR.insert(SQLiteUtil.DEV_DATES_URI, mCV);
            } else if (cur != null){
                Log.i(TAG, "robin, updateDaysDB() there has been a old record of the date " +
                        daysInfo.get(i).date + " ===============> ");
                mCR.update(SQLiteUtil.DEV_DATES_URI, mCV, where, null);
            } else {
                Log.e(TAG, "robin, updateDaysDB() the cursor is null ============> ");
            }

            mCV.clear();

            if(cur != null) {
                cur.close();
            }
        }

        isNeedUpdateLstDay = false; // clear the "true" state
        return false;
    }

    /*
     * call these method to accomplish the task
     */

    private boolean parseToDaysInfo(PoseRawData poseRawData) {

        // Order matters: chkAndComposeLstDay reads newDaysInfo and may replace its first entry and
        // set isNeedUpdateLstDay, and updateDaysDB then consumes both. Returns false on every
        // path.
        newDaysInfo = analyzeRawToDays(poseRawData);
        chkAndComposeLstDay(poseRawData);
        updateDaysDB(newDaysInfo);

        return false;
    }

    /*
     * send finish intent
     */

    private void sendFinishIntent(String action) {

        // Broadcasts the action without calling the reload listener, unlike sendFinishedBrdCast;
        // run() uses it when there is no new raw record.
        Log.d(TAG, "robin, sendFinishIntent() send intent ==========> ");

        Intent intent = new Intent(action);
        mContext.sendBroadcast(intent);

    }



    /*
     * a class designed to hold data which will be saved to database
     */

    public class UiParserCache {
        /**
         * Parallel lists: index k of each list describes fragment k, in the order run() emits
         * them, so all five must grow together as addCategoryData2UiCache does. getCount takes the
         * length from startTimes.
         */
        ArrayList<Float> startX = new ArrayList<>();
        ArrayList<Float> endX = new ArrayList<>();
        ArrayList<String> startTimes = new ArrayList<>();
        ArrayList<Integer> durableTimes = new ArrayList<>();  // unit is minute
        ArrayList<Integer> errorTypes = new ArrayList<>();

        public int getCount() {
            return startTimes != null ? startTimes.size() : 0;
        }

        public void clear() {
            startX.clear();
            endX.clear();
            startTimes.clear();
            durableTimes.clear();
            errorTypes.clear();
        }
    }

    // add for ui coordinate
    private float originX = 0;

    /**
     * Coordinates are computed and WRApplication.uiCache rebuilt only when run() produced at least
     * one fragment.
     */
    private void computeHomePageCoordinate() {

        if (uiNewDataCache2Parser.getCount() > 0) {
            parserUIData4Coordinate(uiNewDataCache2Parser);
        } else {
            Log.e(TAG, "robin, UiParserCache has not any data ==================>");
        }

    }

    /**
     * Lays fragments on a horizontal timeline where one screen width minus both margins is one
     * day. Fragments of the newest day are placed by minute of day from originX; earlier fragments
     * are placed by their minute distance back from that day's midnight, so they fall left of
     * originX. It also decides isSameDay and intervalOfDays, then rebuilds WRApplication.uiCache
     * from stored and new fragments.
     */
    private void parserUIData4Coordinate(UiParserCache uiParserCache) {

        // Pixels per minute of a day: a width of 1080 with originX 60 gives 960 / 1440, about
        // 0.667.
        float perDataScrWidth_Px = AppUtils.roundFloat((WRApplication.screenWidth - originX * 2) / (24 * 60), 3, 4);
        Log.d(TAG, "robin, the perDataScrWidth_Px = " + perDataScrWidth_Px + "; originX = "
                + originX + " ====================>");
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmm", Locale.getDefault());

        int size = uiParserCache.getCount();

        Log.d(TAG, "robin, the size of uiNewDataCache2Parser is " + size + " =============> ");

        // The newest fragment defines the current last record; its start is used for the same-day
        // check and the 30-day window.
        strBgnTimeOfNewLastRecord = uiParserCache.startTimes.get(size - 1);
        iDurableTimeOfNewLastRecord = uiParserCache.durableTimes.get(size - 1);
        strEndTimeOfNewLastRecord = AppUtils.getSimpleRecordEndTime(strBgnTimeOfNewLastRecord,
                iDurableTimeOfNewLastRecord);

        int index_BgnTimeOfNewLastDay = 0;

        // step 1, finding the begin time of the last day where there are ui data

        int lastDataTime = Integer.parseInt(uiParserCache.startTimes.get(size - 1).substring(0, 8));

        // Step 1 scans back from the second-last fragment for the first one on an earlier
        // yyyyMMdd, read as an int; the fragment after it is the first of the newest day. If none
        // is earlier, the index stays 0 and every fragment is on the newest day.
        for (int i = size - 2; i >= 0; i--) {
            int currentDate = Integer.parseInt(uiParserCache.startTimes.get(i).substring(0, 8));

            if (lastDataTime > currentDate) {

                Log.d(TAG, "robin, i = " + i + "; " +
                        "lastDataTime = " + lastDataTime + "; " +
                        "currentDate = " + currentDate + " ====================>");

                String dayTime_tmp = AppUtils.getSimpleRecordEndTime(
                        uiParserCache.startTimes.get(i),
                        uiParserCache.durableTimes.get(i));

                if (lastDataTime > Integer.parseInt(dayTime_tmp.substring(0, 8))) {

                    index_BgnTimeOfNewLastDay = i + 1;
                } else {
                    index_BgnTimeOfNewLastDay = i + 1;
                }

                break;
            }

        }

        Log.d(TAG, "robin, new ui data quantity = " + size
                + "; index_BgnTimeOfNewLastDay = " + index_BgnTimeOfNewLastDay + " ====================>");

        // step 2, from the index_BgnTimeOfNewLastDay to the last data to compute the coordination

        for (int i = index_BgnTimeOfNewLastDay; i < size; i++) {
            // Minute of day from the HHmm part: 12:30 gives 12 * 60 + 30 = 750, so with 0.667 px
            // per minute and originX 60, startX is about 560; endX adds the duration times the
            // same width.
            int minCount = Integer.parseInt(uiParserCache.startTimes.get(i). substring(8, 10)) * 60
                    + Integer.parseInt(uiParserCache.startTimes.get(i).substring(10, 12));

            float start_x = originX + (minCount * perDataScrWidth_Px);

            uiParserCache.startX.set(i, AppUtils.roundFloat(start_x, 3, 4));

            uiParserCache.endX.set(i, AppUtils.roundFloat(uiParserCache.startX.get(i)
                    + (uiParserCache.durableTimes.get(i) * perDataScrWidth_Px), 3, 4));
            Log.d(TAG, "robin, i = " + i + "; startX = " + uiParserCache.startX.get(i) +
                    ", endX = " + uiParserCache.endX.get(i)
                    + " =================> ");
        }

        // step 3, from the index_BgnTimeOfNewLastDay - 1 to zero to computing the coordination based the date offset

        Log.i(TAG, "robin, parserUIData4Coordinate() check the fore and " +
                "new last day is the same day or not , " +
                "strBgnTimeOfForeLastRecord = " + strBgnTimeOfForeLastRecord +
                " , strBgnTimeOfNewLastRecord = " + strBgnTimeOfNewLastRecord
                + " =============> ");

        SimpleDateFormat dfTmp = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

        String strForeLastDay = strBgnTimeOfForeLastRecord.substring(0, 8);
        String strNewLastDay = strBgnTimeOfNewLastRecord.substring(0, 8);

        // now to get the times span

        if (!uiParserCache.startTimes.get(index_BgnTimeOfNewLastDay).substring(0, 8).
                equals(strBgnTimeOfForeLastRecord.substring(0, 8)) &&
                !AppUtils.DEFAULT_SYNC_TIME.equals(strEndTimeOfForeLastRecord)) {
            // The days differ only when the newest day's first fragment has another date than the
            // last stored record and stored history exists; an empty history, marked by the
            // default sync time, counts as the same day, so nothing stored is shifted.
            isSameDay = false;

            try {
                // Whole days between the two dates from their millisecond difference; dates two
                // calendar days apart give 2.
                intervalOfDays = (int) ((dfTmp.parse(strNewLastDay).getTime()
                        - dfTmp.parse(strForeLastDay).getTime()) / 1000 / 60 / 60 / 24);
                Log.i(TAG, "robin, intervalOfDays = " + intervalOfDays + " =================>");

            } catch (Exception e) {
                Log.e(TAG, "robin, it's wrong when parser the days ==========>");
            }
        } else { // same day
            Log.e(TAG, "robin, fore last and new last are the same day ==========>");
            isSameDay = true;
            intervalOfDays = 0;
        }

        // Index 0 means no fragment comes before the newest day, so step 3 has nothing to place.
        if (index_BgnTimeOfNewLastDay <= 0) {
            // do nothing, base the last data is correct
        } else {

            try {
                // trans currentLastDay to timestamp

                long tmp = dfTmp.parse(strNewLastDay).getTime();
                Log.d(TAG, "robin, strNewLastDay = " + strNewLastDay + " ==================>");

                for (int i = index_BgnTimeOfNewLastDay - 1; i >= 0; i--) {
                    // trans startTime to timeStamp

                    long tmp1 = df.parse(uiParserCache.startTimes.get(i)).getTime();
                    // Minutes from the fragment's start to midnight of the newest day: a fragment
                    // starting at 23:00 the evening before is 60 minutes back and, at 0.667 px per
                    // minute, starts about 40 px left of originX.
                    long tmp2 = (tmp - tmp1) / 1000 / 60;
                    float tmp_x = tmp2 * perDataScrWidth_Px;
                    // should be minus
                    float tmp_current_coordinate =  AppUtils.roundFloat(originX - tmp_x, 3, 4);
                    uiParserCache.startX.set(i, tmp_current_coordinate);

                    uiParserCache.endX.set(i, AppUtils.roundFloat(uiParserCache.startX.get(i)
                            + (uiParserCache.durableTimes.get(i) * perDataScrWidth_Px), 3, 4));

                    Log.d(TAG, "robin, i = " + i + "; startTimes = "
                            + uiParserCache.startTimes.get(i) + "; "
                            + " + tmp1 = " + tmp1 + "; tmp2 = " + tmp2 + "; tmp_x = " + tmp_x
                            + "; uiNewDataCache2Parser.startTimes.get(i) = "
                            + uiParserCache.startTimes.get(i)
                            + "; uiNewDataCache2Parser.durableTimes.get(i) = "
                            + uiParserCache.durableTimes.get(i)
                            + "; startX = " + uiParserCache.startX.get(i)
                            + "; endX = " + uiParserCache.endX.get(i)
                            +" ==================>");

                }
            } catch (Exception e) {
                Log.e(TAG, "robin, there is something wrong when parser the new last " +
                        "record ==============>");

            }
        }

        // step 4, get the 30 fore days data from database
        WRApplication.uiCache = get_update_ThirtyDaysData();
    }

    // find the ui data which are in 30 days, will use in update ui graphic
    private UICache get_update_ThirtyDaysData() {

        // Builds the cache the timeline draws. Stored fragments of this device that start after
        // the date 30 days before the newest record come first, shifted left by intervalOfDays
        // screen widths, since each day takes one width and the newest day is drawn from originX.
        // The new fragments follow with their fresh coordinates. Also sets updateForeDataSize to
        // the stored count, which storeUiParserCacheToDB uses to split updates from inserts.
        // Returns null when the query fails.
        UICache uiCache = new UICache();

        String str = AppUtils.getNearlyDate(strBgnTimeOfNewLastRecord, -30);
        Log.d(TAG, "robin, get_update_ThirtyDaysData() starts and the 30 fore date is " + str
            + " =========================>");

        String[] column = {
                "start_time",
                "durable_time",
                "startX",
                "endX",
                "serious_level"};

        String where = "mac_id=" + "'" + WRApplication.existDevMac + "'" + " AND "
                + "start_time > " + "'" + str + "'";

        Cursor cur = mCR.query(SQLiteUtil.DEV_DETAIL_URI, column, where, null, null);
        float displayWindowWidth;
        float offsetOfOldUiData;

        if (cur != null) {
            Log.d(TAG, "robin, get_update_ThirtyDaysData's cursor is not null =========================>");
            // note: the old data have to be modified , for the scene is change
            displayWindowWidth = WRApplication.screenWidth - originX * 2;
            // A new last day two days after the stored one, with a 960 px window, moves every
            // stored fragment 1920 px left.
            offsetOfOldUiData = intervalOfDays * displayWindowWidth;

            Log.i(TAG, "robin, get_update_ThirtyDaysData() " +
                    "compute the the offset of old ui data , " +
                    "displayWindowWidth = " + displayWindowWidth
                    + ", offsetOfOldUiData = " + offsetOfOldUiData + " ==============> ");

            updateForeDataSize = cur.getCount();
            Log.i(TAG, "robin, updateForeDataSize = " + updateForeDataSize + " ====================>");
            Log.i(TAG, "robin, uiNewDataCache2Parser.getCount() = "
                    + uiNewDataCache2Parser.getCount()
                    + " ====================>");
            // The size is stored plus new, so both loops fill the arrays without resizing, with
            // stored rows first in the provider's default order.
            uiCache.setSize(updateForeDataSize + uiNewDataCache2Parser.getCount());
            uiCache.initial();

            final int index_StartTime = cur.getColumnIndex("start_time");
            final int index_DurableTime = cur.getColumnIndex("durable_time");
            final int index_SeriousLevel = cur.getColumnIndex("serious_level");
            final int index_StartX = cur.getColumnIndex("startX");
            final int index_EndX = cur.getColumnIndex("endX");

            int i = 0;

            while(cur.moveToNext()) {
                uiCache.startTimes[i] = cur.getString(index_StartTime);
                uiCache.durableTimes[i] = cur.getInt(index_DurableTime);
                uiCache.errorTypes[i] = cur.getInt(index_SeriousLevel);
                uiCache.startX[i] = AppUtils.roundFloat(cur.getFloat(index_StartX) - offsetOfOldUiData, 3, 4);
                uiCache.endX[i] = AppUtils.roundFloat(cur.getFloat(index_EndX) - offsetOfOldUiData, 3, 4);
                i++;
            }

            Log.d(TAG, "robin, i = " + i + "; uiCache.size = " + uiCache.size
                    + "; updateForeDataSize = " + updateForeDataSize + "; "
                    + "uiNewDataCache2Parser.size = " + uiNewDataCache2Parser.getCount()
                    + " ==============>");
            for (int j = 0; j < uiNewDataCache2Parser.getCount(); j++) {
                uiCache.startTimes[i] = uiNewDataCache2Parser.startTimes.get(j);
                uiCache.durableTimes[i] = uiNewDataCache2Parser.durableTimes.get(j);
                uiCache.errorTypes[i] = uiNewDataCache2Parser.errorTypes.get(j);
                uiCache.startX[i] = AppUtils.roundFloat(uiNewDataCache2Parser.startX.get(j), 3, 4);
                uiCache.endX[i] = AppUtils.roundFloat(uiNewDataCache2Parser.endX.get(j), 3, 4);
                i++;
            }

            cur.close();
        } else {
            uiCache = null;
        }
        return uiCache;
    }

    /*
     * finished broad cast send
     */

    private void sendFinishedBrdCast(String action) {
        // Calls reloadUiData and then broadcasts the action; without a reload listener neither
        // happens, so the broadcast depends on setCallback having been called.
        Log.d(TAG, "robin, sendFinishedBrdCast() send action = " + action
                + " =================>");
        if (mOnReloadUiDataListener == null) {
            Log.e(TAG, "robin, the mOnReloadUiDataListener is null ===================>");
            return;
        }

        mOnReloadUiDataListener.reloadUiData();
        Intent i = new Intent(action);
        mContext.sendBroadcast(i);

    }

    /*
     * here is the API
     */

    public void analyzeRawData() {

            // Each call starts a new thread running the same runnable, so every run reads and
            // writes this instance's fields and the static flag.
            Thread thread= new Thread(runnable);

            thread.start();
    }

    /**
     * Pipeline order: read new raw records, or broadcast BRD_RAW_DATA_NONE and stop; build and
     * store the day summaries; split the records into fragments; compute coordinates and merge the
     * cache; then notify and write the fragments. Later steps read fields set by earlier ones, so
     * this order must be kept.
     */
    private Runnable runnable=new Runnable() {
        @Override
        public void run() {

            mPoseNewDwnLdRawData = getNewDwnLdRawData(ALL_RAW_DATA);

            if (mPoseNewDwnLdRawData == null) {
                Log.i(TAG, "robin, there is not any raw new data ===================>");
                sendFinishIntent(BRD_RAW_DATA_NONE);
                return;
            } else {
                int newRawLength = mPoseNewDwnLdRawData.getSize();
                Log.i(TAG, "robin, step 1 "
                        + "mPoseNewDwnLdRawData.mStartTime.length = " + newRawLength
                        + " ===========================>");
                // Day summaries are written before fragment processing starts; both use the same
                // raw records.
                parseToDaysInfo(mPoseNewDwnLdRawData);

                // start to analyze the ui pose

                Log.i(TAG, "robin, step 2 " +
                        "mPoseNewDwnLdRawData.mStartTime.length = " + newRawLength
                        + ", new data begin time mPoseNewDwnLdRawData.mStartTime[0] = "
                        + mPoseNewDwnLdRawData.mStartTime[0]
                        + " ===========================>");


                // new_state and old_state hold the DAY_LEAN_* values; old_state starts at 0, which
                // matches no case, so the first record's state change emits nothing.
                int new_state, old_state;
                int seriousFragment = 0;
                int generalFragment = 0;
                int correctFragment = 0;

                new_state = 0;
                old_state = 0;

                // One extra step past the last record flushes the final open fragment.
                for (int i = 0; i <= newRawLength; i++) {

                    if (i < newRawLength) {
                        Log.d(TAG, "robin, " +
                                "i = " + i + ", raw_data_quantity = "
                                + iRawDataTotalQty + ", " +
                                "mPoseNewDwnLdRawData.mStartTime = "
                                + mPoseNewDwnLdRawData.mStartTime[i]
                                + " =============> ");
                    } else {
                        Log.d(TAG, "robin, i = " + i + ", raw_data_quantity = "
                                + iRawDataTotalQty + " ============> ");
                    }

                    // Serious beats general beats correct, as in analyzeRawToDays, and each record
                    // adds one to the counter of its state, which is the running length of the
                    // open fragment.
                    if (i != newRawLength) {
                        // check the wrong status, fore SLean, GLean and finally LeanQty
                        if (mPoseNewDwnLdRawData.mFront_Slean[i] > 0
                                || mPoseNewDwnLdRawData.mBack_Slean[i] > 0
                                || mPoseNewDwnLdRawData.mLeft_Slean[i] > 0
                                || mPoseNewDwnLdRawData.mRight_Slean[i] > 0) {
                            // now is serious lean
                            new_state = DAY_LEAN_SERIOUS;
                            seriousFragment++;
                        } else if (mPoseNewDwnLdRawData.mFront_Glean[i] > 0
                                || mPoseNewDwnLdRawData.mBack_Glean[i] > 0
                                || mPoseNewDwnLdRawData.mLeft_Glean[i] > 0
                                || mPoseNewDwnLdRawData.mRight_Glean[i] > 0) {
                            // now is general lean
                            new_state = DAY_LEAN_GENERAL;
                            generalFragment++;
                        } else if (mPoseNewDwnLdRawData.mFront_leanQty[i] != 0
                                && mPoseNewDwnLdRawData.mBack_leanQty[i] != 0
                                && mPoseNewDwnLdRawData.mLeft_leanQty[i] != 0
                                && mPoseNewDwnLdRawData.mRight_leanQty[i] != 0) {
                            // When all four plain lean counts are non-zero without any serious or
                            // general lean, new_state keeps its previous value and no counter
                            // changes.
                            Log.i(TAG, "robin, runnable() unknown status ============> ");
                        } else {
                            // now is correct pose
                            new_state = DAY_LEAN_NONE;
                            correctFragment++;
                        }
                    }

                /* check if the status is change or having time conflict */

                    if (i == newRawLength ||
                            (i != newRawLength && new_state != old_state) ||
                            (i > 0
                                    && (  Long.parseLong(mPoseNewDwnLdRawData.mStartTime[i])
                                    - Long.parseLong(mPoseNewDwnLdRawData.mStartTime[i - 1])
                                    != 1 )
                                    && (!AppUtils.getSimpleRecordEndTime(mPoseNewDwnLdRawData.mStartTime[i - 1], 1).equals(mPoseNewDwnLdRawData.mStartTime[i])))){

                        // a fragment ends here

                        boolean intervalSameTypeFragment = false;

                        // A fragment also ends at a time gap. Start times exactly 1 apart as
                        // numbers are consecutive minutes; across an hour, where ...59 to ...00
                        // differs by 41, the helper's end time for a one-minute record at the
                        // previous start is compared instead. On a gap with an unchanged state,
                        // the current record was already counted into the fragment being closed,
                        // so the first non-zero counter is decremented, and the switch below
                        // restarts it at 1 for that record.
                        if (i > 0
                                && i != newRawLength
                                && (   Long.parseLong(mPoseNewDwnLdRawData.mStartTime[i])
                                - Long.parseLong(mPoseNewDwnLdRawData.mStartTime[i - 1])
                                != 1 )
                                && (!AppUtils.getSimpleRecordEndTime(mPoseNewDwnLdRawData.mStartTime[i - 1], 1).equals(mPoseNewDwnLdRawData.mStartTime[i]))
                                && new_state == old_state) {
                            // same state, but split by a time gap

                            intervalSameTypeFragment = true;

                            Log.i(TAG, "robin, runnable() long.mStartTime[i] = "
                                    +  Long.parseLong(mPoseNewDwnLdRawData.mStartTime[i])
                                    + ", long.mStartTime[i -1 ] = "
                                    + Long.parseLong(mPoseNewDwnLdRawData.mStartTime[i - 1])
                                    + " ============> ");

                            if (seriousFragment != 0) {
                                seriousFragment--;
                            } else if (generalFragment != 0) {
                                generalFragment--;
                            } else if (correctFragment != 0) {
                                correctFragment--;
                            }
                        }

                        Log.d(TAG, "robin, i = " + i
                                + ", old_state = " + old_state
                                + ", current_state = " + new_state
                                + ", intervalSameTypeFragment = " + intervalSameTypeFragment
                                + " ============> ");

                        // Emits the previous state's fragment, ending at record i - 1, with its
                        // counter as the length: records 3 to 5 serious followed by a general
                        // record at 6 emit a serious fragment of 3 starting at index 3. The
                        // counter then restarts at 0, or at 1 after a gap split.
                        switch (old_state) {
                            case DAY_LEAN_SERIOUS:
                                addCategoryData2UiCache(old_state, seriousFragment, i - 1);
                                seriousFragment = intervalSameTypeFragment?1:0;
                                break;

                            case DAY_LEAN_GENERAL:
                                addCategoryData2UiCache(old_state, generalFragment, i - 1);
                                generalFragment = intervalSameTypeFragment?1:0;
                                break;

                            case DAY_LEAN_NONE:
                                addCategoryData2UiCache(old_state, correctFragment, i - 1);
                                correctFragment = intervalSameTypeFragment?1:0;
                                break;

                            default:
                                Log.i(TAG, "robin, the state is unknown, old_state = " + old_state
                                        + ", give up it,and i = " + i + ", raw_data_quantity= "
                                        + iRawDataTotalQty + " =================>");
                        }
                    }

                    // Unknown-status records leave new_state unchanged, so old_state also keeps
                    // the last known state across them.
                    old_state = new_state;

                }

                // computeHomePageCoordinate must come first: it fills the coordinates and rebuilds
                // WRApplication.uiCache, which storeUiParserCacheToDB copies and writes.
                computeHomePageCoordinate();
                storeUiParserCacheToDB();

                /* recycle mPoseNewDwnLdRawData */
                mPoseNewDwnLdRawData = null;
            }


        }
    };


}
