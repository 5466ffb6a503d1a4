/*
 * Static helpers shared across the app: hex and byte conversion for device messages, arithmetic
 * and formatting on compact yyyyMMddHHmm time strings, content-provider lookups keyed by
 * WRApplication.existDevMac, posture scoring, and small Android conveniences for preferences,
 * dialogs, broadcast filters and bitmaps. The main path is findCurrentRangeInfo. It reads raw rows
 * for a time range, copies them into a CurrentRangeInfo and totals errors per direction and
 * severity. It then asks getCurrentScore for a score; that method groups rows into runs and hands
 * weighted run lengths to getScore. Finally it fills a CurrentWindowInfo with score, wear time,
 * level and evaluation text. Shared state comes from static fields (the device key in
 * WRApplication, the validity flag in WRBluetoothLeService) and one private preferences file, and
 * time strings move between the compact, slash and Chinese text forms through transformTimeFormat
 * and the record-end-time helpers.
 */
package app.drarorio.posecare.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentResolver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import app.drarorio.posecare.R;
import app.drarorio.posecare.WRApplication;
import app.drarorio.posecare.network.WRBluetoothLeService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.commons.lang3.ArrayUtils;

public class AppUtils {

    /**
     * enum of the current window uses
     */
    private static final int FRAGMENT_TYPE_UNKNOWN = 0;
    /**
     * Fragment types classify one raw row in getCurrentScore: a row with any serious lean is
     * serious, otherwise any general lean makes it general, otherwise it is correct; UNKNOWN is
     * only the starting value, so the first row always opens a new run.
     */
    private static final int FRAGMENT_TYPE_SERIOUS = 1;
    private static final int FRAGMENT_TYPE_GENERAL = 2;
    private static final int FRAGMENT_TYPE_CORRECT = 3;
    /**
     * Expected string lengths for checkTimeIsValid: 12 characters for yyyyMMddHHmm and 14 for
     * yyyyMMddHHmmss.
     */
    public static final int TYPE_TIME_YYYYMMDDHHMM = 12;
    public static final int TYPE_TIME_YYYYMMDDHHMMSS = 14;

    private static final String TAG = "AppUtils";
    /**
     * getScore adds this once per error run on top of the run's weighted length, so a single
     * general row costs 0.7 + 1 = 1.7 units.
     */
    private static final int ONE_RECORD_TIME = 1;   //the time duration of each record, the unit is minute
    /**
     * coefficient when calculate the score
     */
    private static final int DAY_NONE_COEFFICIENT = 0;
    /**
     * Weight per row of a serious run in getCurrentScore, so serious runs enter getScore at their
     * full length.
     */
    private static final int WEIGHT_COEFFICIENT = 1;
    /**
     * Weight per row of a general run, so a run of 10 general rows enters getScore as about 7.0
     * instead of 10.
     */
    private static final float DAY_GENERAL_COEFFICIENT = 0.7f;
    private static final int DAY_SERIOUS_COEFFICIENT = 1;

    /**
     * compare the error count of different direction
     */
    private static final float ERROR_COMPARE_PERCENT = 1.5f;
    private static final float ERROR_PERCENT = 0.35f;
    /**
     * Inclusive year bounds used by checkTimeIsValid on the first four characters of a time
     * string.
     */
    private static final int MIN_YEAR = 2016;
    private static final int MAX_YEAR = 2025;

    /**
     * Returns a fixed literal rather than reading package metadata.
     */
    public static String getVersionName() {
        return "3.0.0-debug.30001";
    }

    /**
     * Converts run weights into a 0 to 100 score: each entry plus ONE_RECORD_TIME is summed as
     * lost units, and the score is 100 minus that sum as a percentage of totalTime; an empty list
     * gives 100. getCurrentScore passes the row count as totalTime.
     */
    public static int getScore(ArrayList<Float> errorTimes, int totalTime){
        float tmp = 0;
        for(int i = 0; i<errorTimes.size(); i++){
            tmp += (errorTimes.get(i) + ONE_RECORD_TIME);
        }
        // Example: one serious run of 3 rows within 10 rows gives tmp = 3 + 1 = 4, so 100 -
        // 4/10*100 = 60; the int cast truncates any fraction.
        int score = (int) (100 - tmp / totalTime * 100);
        // The per-run extra unit lets the sum exceed totalTime, so the raw value can go negative
        // and is floored at 0.
        if(score < 0){
            score = 0;
        }
        Log.d(TAG, "chengewi, getScore() totalTime = "+ totalTime + ", errorTimes.size = "+ errorTimes.size()+" ================> ");
        return score;
    }

    /**
     * convert a byte to a two-character hex string
     * eg: b = 0x0d input 0d
     */
    public static String convertByteToString(byte byteChar) {
        // Masking with 0xFF turns a negative byte into 0 to 255, so toHexString gives at most two
        // digits instead of a sign-extended form: (byte)0xF0 becomes "f0", not "fffffff0".
        int tmpByte = byteChar & 0xFF;
        String strByte = Integer.toHexString(tmpByte);
        // Single-digit values get a leading zero, so every byte yields exactly two lower-case
        // characters.
        if (strByte.length() < 2) {
            strByte = "0" + strByte;
        }
        return strByte;
    }
    /**
     * convert bytes to a hex string
     * eg: b = 0x0ddc input 0ddc
     */
    public static String convertBytesToString(byte[] bytesChar) {
        StringBuilder strBuilder = new StringBuilder("");
        // A null or empty array yields null, not an empty string, so callers must check for null.
        if (null != bytesChar && bytesChar.length > 0) {
            for (int i = 0; i < bytesChar.length; i++) {
                int tmpByte = bytesChar[i] & 0xFF;
                String strByte = Integer.toHexString(tmpByte);
                // Same masking and zero padding as convertByteToString, so {1, -1} becomes "01ff".
                if (strByte.length() < 2) {
                        strBuilder.append("0");
                    }
                strBuilder.append(strByte);
            }
            return strBuilder.toString();
        }
        return null;
    }

    /**
     * Converts hexadecimal Stringing to byte array
     */
    public static byte[] hexStringToBytes(String hexString) {
        // Null or empty input returns null rather than an empty array.
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        // Upper-casing lets lower-case digits match the upper-case lookup table in charToByte.
        hexString = hexString.toUpperCase();
        // Each output byte consumes two characters, so an odd trailing character is ignored: "ABC"
        // yields one byte, 0xAB.
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            // The first character of the pair supplies the high four bits and the second the low
            // four bits, so "1F" gives 0x1F = 31.
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d;
    }

    /**
     * Converting char value to byte
     */
    public static byte charToByte(char c) {
        // A digit's position in the table is its value, 0 to 15; a character not in the table
        // yields indexOf's -1.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * convert a long variable to a four byte variable
     */
    public static byte[] longToBytes(long longData) {
        // Big-endian: bytes[0] holds bits 24 to 31 and bytes[3] bits 0 to 7, and any bits above 31
        // are dropped. Example: 0x01020304 gives {1, 2, 3, 4}.
        byte[] bytes = {0,0,0,0};
        bytes[0] = (byte) ((longData >> 8 >> 8 >> 8) & 0xFF);
        bytes[1] = (byte) ((longData >> 8 >> 8) & 0xFF);
        bytes[2] = (byte) ((longData >> 8) & 0xFF);
        // x % 256 is congruent to x modulo 256, so after the byte cast it keeps the same low eight
        // bits that & 0xFF would, negative inputs included.
        bytes[3] = (byte) (longData % 256);
        return bytes;
    }

    /**
     * convert an int variable to a two byte variable
     */
    public static byte[] intToBytes(int intData) {
        // Big-endian two-byte form of the low 16 bits; 300 gives {0x01, 0x2C} because 300 = 1*256
        // + 44.
        byte[] bytes = {0,0};
        bytes[0] = (byte) ((intData >> 8) & 0xFF);
        bytes[1] = (byte) (intData % 256);
        return bytes;
    }

    /**
     * Twelve digits in the yyyyMMddHHmm layout, the length TYPE_TIME_YYYYMMDDHHMM checks for.
     */
    public static final String DEFAULT_SYNC_TIME = "201512310000";
    /**
     * according to the current time return a byte value
     * the format of the time is {yyyyMMddHHmmss}
     */
    public static byte[] getSystemTime(){
        // Formats local time as 14 decimal digits and reads them as hex pairs, so each two-digit
        // field becomes one byte whose hex form repeats the digits (binary-coded decimal): minute
        // "45" becomes byte 0x45, and 14 digits give 7 bytes.
        SimpleDateFormat formatter   =   new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        String strTime = formatter.format(new Date());
        byte[] time = hexStringToBytes(strTime);
        //below is used for testing
        String checkTime = convertBytesToString(time);
        // checkTime converts the bytes back to hex only for this log line; with the decimal-as-hex
        // packing it prints the same digits as strTime.
        Log.i(TAG, "chengwei, the current time is "+ strTime + " ; "+ checkTime+" ===============================>");
        return time;
    }

    /**
     * get the current time which format is "yyyyMMddHHmm"
     */
    public static String getSystemTimeYMDHM(){
        // Uses the default time zone and locale, and produces the same compact layout that
        // findCurrentRangeInfo compares against start_time.
        SimpleDateFormat formatter   =   new SimpleDateFormat("yyyyMMddHHmm", Locale.getDefault());
        String strTime = formatter.format(new Date());
        Log.i(TAG, "chengwei, the current time is "+ strTime + " ===============================>");
        return strTime;
    }

    /**
     * @param date1
     * @param date2
     * @return: the interval of the two dates, unit = days
     *          return -1 if error occurs
     */
    public static int getIntervalOfTwoDate(String date1, String date2){

        // Both inputs need at least 8 characters, and only the yyyyMMdd prefix is used, so times
        // of day are ignored. The result is a non-negative day count whatever the argument order,
        // or -1 on bad input.
        int errorStatus = -1;

        if(date1 != null && date1.length()>=8 && date2 != null && date2.length()>=8){

            Long startMillionSec;
            Long endMillionSec;

            if(date1.length()>8){
                date1 = date1.substring(0,8);
            }

            if(date2.length()>8){
                date2 = date2.substring(0,8);
            }

            String dateStart;
            String dateEnd;
            // The prefixes are compared as integers so the earlier date is parsed first and the
            // difference stays non-negative; equal dates take the else branch and give 0.
            if(Integer.parseInt(date2) > Integer.parseInt(date1)){
                dateStart = date1;
                dateEnd = date2;
            }else{
                dateStart = date2;
                dateEnd = date1;
            }

            SimpleDateFormat formatter   =   new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

            try {
                startMillionSec = formatter.parse(dateStart).getTime();
                endMillionSec = formatter.parse(dateEnd).getTime();
                // Milliseconds between the two local midnights, divided by 86,400,000 and
                // truncated; two dates three calendar days apart give 3.
                return (int) ((endMillionSec - startMillionSec) / (1000*60*60*24));
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (Exception e){
                e.printStackTrace();
            }

            // Reached only after a parse failure, falling through to return -1.
            Log.e(TAG, "chengwei, error, can't get the interval of the dates ===========> ");

        }else {
            Log.e(TAG, "chengwei, the date format is wrong ===========> ");
        }

        return errorStatus;

    }

    /**
     * get the last record time from the database of the current exist device
     * @return the latest record time of the current exist device, null if there isn't an exist device
     */
    public static String getLastRecordTime(Context context){
        // Reads lst_sync_time from CONTENT_URI for the row whose mac_id equals
        // WRApplication.existDevMac; the key is placed between single quotes inside the selection
        // string, with no selection arguments.
        String[] column = {"lst_sync_time"};
        String where = "mac_id='" + WRApplication.existDevMac + "'";
        Log.i(TAG, "chengwei, the WRApplication.existDevMac = "+ WRApplication.existDevMac + " ==============>");
        String lastTime = null;
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(SQLiteUtil.CONTENT_URI, column, where, null, null);
        // Only the first matching row is read. With no row or a null cursor the method returns
        // null, and the cursor is closed on both paths.
        if(cursor != null && cursor.moveToNext()){
            lastTime = cursor.getString(cursor.getColumnIndex("lst_sync_time"));
            cursor.close();
            Log.i(TAG, "chengwei, getLastRecordTime() the last record time is " + lastTime + " ===============>");
        }else {
            if(cursor != null){
                cursor.close();
            }
            Log.e(TAG, "chengwei, there is something wrong about the last time item of the database ===============>");
        }

        return lastTime;

    }

    /**
     * get the formated duration string like the "3天4小时15分钟"
     * @param mill: the duration in minutes
     */
    public static String formatDuring(int mill, Context context) {

        // mill is a count of minutes. It is split into days (1440 minutes), hours and minutes, and
        // zero parts are left out. Example: 1515 gives 1 day, 1 hour and 15 minutes, each number
        // followed by its unit string.
        String result = "";
        long days = mill / (60 * 24);
        long hours = (mill % (60*24))/60;
        long mins = (mill %(60*24)%60);
        if(days != 0){
            result += ((int) days) + context.getResources().getString(R.string.time_day);
        }
        if(hours != 0){
            result += ((int) hours) + context.getResources().getString(R.string.time_hour);
        }
        if(mins != 0) {
            result += ((int) mins) + context.getResources().getString(R.string.time_minute);
        }
        // All three parts are zero only when mill is 0; the text then reads 0 plus the minute
        // unit, so the result is never empty.
        if(result.equals("")){
            result += 0 + context.getResources().getString(R.string.time_minute);
        }

        return result;
    }

    /**
    * get the raw data of the range from the database and calculate:
    * the quantity of the errors of each direction,
    * the quantity of the serious and general errors,
    * the score and the evaluation of the range
    * @return the filled curWinInfo, null if there is no data
    */
    public static CurrentWindowInfo findCurrentRangeInfo(String startTime, String endTime, Context context, CurrentWindowInfo curWinInfo){

        Log.i(TAG, "chengwei, startTime = "+ startTime + ", endTime = "+ endTime +" =====================> ");

        /**
         * get the specific information from the database
         */
        String[] column = {"start_time",
                            "err_f_lean_qty", "err_f_slean_qty", "err_f_glean_qty",
                            "err_b_lean_qty", "err_b_slean_qty", "err_b_glean_qty",
                            "err_l_lean_qty", "err_l_slean_qty", "err_l_glean_qty",
                            "err_r_lean_qty", "err_r_slean_qty", "err_r_glean_qty",
                            "correct_qty"};

        // Selects rows for the current device whose start_time lies between startTime and endTime,
        // both ends inclusive. The bounds are compared as text, which orders equal-length
        // yyyyMMddHHmm strings chronologically.
        String where = "mac_id= '" + WRApplication.existDevMac +"' AND "
                + "start_time >= '"+ startTime +"' AND "
                + "start_time <= '" + endTime+"'"; //time format={yyyyMMddHHmm}
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(SQLiteUtil.DEV_RAW_DATA_URI, column, where, null, null);

        /**
         * store the data from the database to CurrentRangeInfo
         */
        CurrentRangeInfo currentRangeInfo;
        // A null cursor returns null without touching curWinInfo. An empty result sets the welcome
        // evaluation, calls clear() on curWinInfo and also returns null.
        if(cursor != null){
            int win_raw_quantity = cursor.getCount();
            // The row count fixes how many slots the copy loop below fills, one per row.
            currentRangeInfo = new CurrentRangeInfo(win_raw_quantity);
            if(win_raw_quantity == 0){
                Log.i(TAG, "chengwei, no raw data in the range =====================> ");
                curWinInfo.evaluate = context.getString(R.string.evaluate_welcome);
                curWinInfo.clear();
                cursor.close();
                return null;
            }else{
                // Column indexes are looked up once, outside the loop, since they are the same for
                // every row.
                int index_StartTime = cursor.getColumnIndex("start_time");
                int index_Front_Quantity = cursor.getColumnIndex("err_f_lean_qty");
                int index_FS_Quantity = cursor.getColumnIndex("err_f_slean_qty");
                int index_FG_Quantity = cursor.getColumnIndex("err_f_glean_qty");
                int index_Back_Quantity = cursor.getColumnIndex("err_b_lean_qty");
                int index_BS_Quantity = cursor.getColumnIndex("err_b_slean_qty");
                int index_BG_Quantity = cursor.getColumnIndex("err_b_glean_qty");
                int index_Left_Quantity = cursor.getColumnIndex("err_l_lean_qty");
                int index_LS_Quantity = cursor.getColumnIndex("err_l_slean_qty");
                int index_LG_Quantity = cursor.getColumnIndex("err_l_glean_qty");
                int index_Right_Quantity = cursor.getColumnIndex("err_r_lean_qty");
                int index_RS_Quantity = cursor.getColumnIndex("err_r_slean_qty");
                int index_RG_Quantity = cursor.getColumnIndex("err_r_glean_qty");
                int index_Correct_Quantity = cursor.getColumnIndex("correct_qty");

                int i = 0;//the row index
                //move the data from the cursor to the currentRangeInfo
                while(cursor.moveToNext()){
                    currentRangeInfo.startTime[i] = cursor.getLong(index_StartTime);
                    currentRangeInfo.err_f_quantity[i] = cursor.getInt(index_Front_Quantity);
                    currentRangeInfo.err_fs_quantity[i] = cursor.getInt(index_FS_Quantity);
                    currentRangeInfo.err_fg_quantity[i] = cursor.getInt(index_FG_Quantity);
                    currentRangeInfo.err_b_quantity[i] = cursor.getInt(index_Back_Quantity);
                    currentRangeInfo.err_bs_quantity[i] = cursor.getInt(index_BS_Quantity);
                    currentRangeInfo.err_bg_quantity[i] = cursor.getInt(index_BG_Quantity);
                    currentRangeInfo.err_l_quantity[i] = cursor.getInt(index_Left_Quantity);
                    currentRangeInfo.err_ls_quantity[i] = cursor.getInt(index_LS_Quantity);
                    currentRangeInfo.err_lg_quantity[i] = cursor.getInt(index_LG_Quantity);
                    currentRangeInfo.err_r_quantity[i] = cursor.getInt(index_Right_Quantity);
                    currentRangeInfo.err_rs_quantity[i] = cursor.getInt(index_RS_Quantity);
                    currentRangeInfo.err_rg_quantity[i] = cursor.getInt(index_RG_Quantity);
                    currentRangeInfo.correct_quantity[i] = cursor.getInt(index_Correct_Quantity);
                    // Logging only, when the last expected row is copied.
                    if(i == win_raw_quantity-1){
                        Log.i(TAG, "chengwei, i = win_raw_quantity, i = "+ i + " ====================>");
                    }
                    i++;
                }

            }
            cursor.close();

            /**
             * calculate and store the database to curWinInfo
             */
            //the start time and end time of the data, format = "yyyy年MM月dd日 HH:mm"
            curWinInfo.start_time = transformTimeFormat(startTime, 2);
            curWinInfo.end_time = transformTimeFormat(endTime, 2);

            //record the direction and quantity, time information
            int err_f_quantity = 0;
            int err_b_quantity = 0;
            int err_l_quantity = 0;
            int err_r_quantity = 0;
            int err_f_time = 0;
            int err_b_time = 0;
            int err_l_time = 0;
            int err_r_time = 0;

            //the quantity of the errors
            int error_quantity = 0;
            //the quantity of the abnormal time, if there are n abnormal datas in one minute, this minute only record as 1 time
            int error_time = 0;
            //the quantity of the serious data
            int error_serious_quantity = 0;
            //the quantity of the general data
            int error_general_quantity = 0;

            // Only rows with a positive lean count in at least one direction contribute. In those
            // rows the serious and general sub-counts are totalled too, while rows with no lean
            // count add nothing, even if their sub-counts are non-zero.
            for (int index_raw = 0; index_raw < win_raw_quantity; index_raw++) {
                if(currentRangeInfo.err_f_quantity[index_raw] > 0 ||
                        currentRangeInfo.err_b_quantity[index_raw] > 0 ||
                        currentRangeInfo.err_l_quantity[index_raw] > 0 ||
                        currentRangeInfo.err_r_quantity[index_raw] > 0){
                    // error_time counts rows: a row with 5 front and 2 left errors adds 1 here, 7
                    // to error_quantity, and 1 to both err_f_time and err_l_time.
                    error_time++; //the number of error time, abnormal time
                    error_quantity += (currentRangeInfo.err_f_quantity[index_raw] +
                            currentRangeInfo.err_b_quantity[index_raw] +
                            currentRangeInfo.err_l_quantity[index_raw] +
                            currentRangeInfo.err_r_quantity[index_raw]);
                            error_serious_quantity += (currentRangeInfo.err_fs_quantity[index_raw] +
                            currentRangeInfo.err_bs_quantity[index_raw] +
                            currentRangeInfo.err_ls_quantity[index_raw] +
                            currentRangeInfo.err_rs_quantity[index_raw]);
                            error_general_quantity += (currentRangeInfo.err_fg_quantity[index_raw] +
                            currentRangeInfo.err_bg_quantity[index_raw] +
                            currentRangeInfo.err_lg_quantity[index_raw] +
                            currentRangeInfo.err_rg_quantity[index_raw]);
                    //the calculate direction and time
                    if(currentRangeInfo.err_f_quantity[index_raw] > 0){
                        err_f_quantity += currentRangeInfo.err_f_quantity[index_raw];
                        err_f_time ++;
                    }
                    if(currentRangeInfo.err_b_quantity[index_raw] > 0){
                        err_b_quantity += currentRangeInfo.err_b_quantity[index_raw];
                        err_b_time++;
                    }
                    if(currentRangeInfo.err_l_quantity[index_raw] > 0) {
                        err_l_quantity += currentRangeInfo.err_l_quantity[index_raw];
                        err_l_time++;
                    }
                    if(currentRangeInfo.err_r_quantity[index_raw] > 0) {
                        err_r_quantity += currentRangeInfo.err_r_quantity[index_raw];
                        err_r_time++;
                    }
                }
            }

            //get the score
            curWinInfo.score = getCurrentScore(currentRangeInfo, win_raw_quantity);
            //get the wear time
            curWinInfo.wear_time = formatDuring(win_raw_quantity, context);

            //quantity of the errors
            curWinInfo.error_quantity = error_quantity;
            //the quantity of the abnormal time, if there are n abnormal datas in one minute, this minute only record as 1 time
            curWinInfo.error_time = error_time;
            //the error frequency, unit:times per hour
            curWinInfo.error_freq = (int) ((float)error_quantity / ((float) win_raw_quantity / 60));
            //the error level is the type which has the max time quantity
            if(error_serious_quantity > error_general_quantity) {
                curWinInfo.error_level = context.getResources().getString(R.string.serious_error);
            }else if(error_general_quantity >= error_serious_quantity && error_general_quantity != 0){
                curWinInfo.error_level = context.getResources().getString(R.string.general_error);
            }else if(error_general_quantity == 0 && error_serious_quantity == 0){
                curWinInfo.error_level = context.getResources().getString(R.string.none_error);
            }
            //the above is the quantity and time of each direction
            curWinInfo.err_f_quantity = err_f_quantity;
            curWinInfo.err_b_quantity = err_b_quantity;
            curWinInfo.err_l_quantity = err_l_quantity;
            curWinInfo.err_r_quantity = err_r_quantity;
            curWinInfo.err_f_time = err_f_time;
            curWinInfo.err_b_time = err_b_time;
            curWinInfo.err_l_time = err_l_time;
            curWinInfo.err_r_time = err_r_time;

            String evaluate = context.getString(R.string.evaluate_welcome);
            // Score bands: 90 and above is excellent, 80 to 89 good, 60 to 79 common, 30 to 59
            // bad, below 30 serious. Every int score falls in one band, so the welcome text set
            // first is always replaced.
            if(curWinInfo.score >= 90) {
                evaluate = context.getResources().getString(R.string.evaluate_excellent);
            }else if(curWinInfo.score < 90 && curWinInfo.score >= 80){
                evaluate = context.getResources().getString(R.string.evaluate_good);
            }else if(curWinInfo.score < 80 && curWinInfo.score >= 60){
                evaluate = context.getResources().getString(R.string.evaluate_common);
            }else if(curWinInfo.score < 60 && curWinInfo.score >= 30){
                evaluate = context.getResources().getString(R.string.evaluate_bad);
            }else if(curWinInfo.score < 30){
                evaluate = context.getResources().getString(R.string.evaluate_serious);
            }
            //more accurate evaluate according to the error quantity
            // and score
            if(curWinInfo.score < 90) {
                //the direction with the most errors: 1 front, 2 back, 3 left, 4 right
                int direct = 1;
                // Picks the direction with the largest lean count. Back must strictly exceed front
                // to win, but left and right also win ties (<=): front 12 and left 12 gives left,
                // and all four equal and non-zero gives right.
                int max = err_f_quantity;
                if (max < err_b_quantity) {
                    direct = 2;
                    max = err_b_quantity;
                }
                if (max <= err_l_quantity) {
                    direct = 3;
                    max = err_l_quantity;
                }
                if (max <= err_r_quantity) {
                    direct = 4;
                    max = err_r_quantity;
                }
                //if the quantity of all type is 0,there is no data
                if(err_f_quantity == 0 && err_b_quantity ==0 &&
                        err_l_quantity == 0 && err_r_quantity == 0){
                    direct = 0;
                }
                /**
                 * only the max error is really big, the bad position detect valid
                 */
                if(max > 10){
                    switch (direct) {
                        case 1:
                            // Example: front 30, left 18, others 0: 30/18 ≈ 1.67 > 1.5, so the
                            // front clause is added. With left 21, 30/21 ≈ 1.43 fails, and the
                            // too-active text is added instead, but only if the score is below 30
                            // and there are more than 15 rows.
                            if ((err_b_quantity == 0 || (float) max / err_b_quantity > ERROR_COMPARE_PERCENT)
                                    && (err_l_quantity == 0 || (float) max / err_l_quantity > ERROR_COMPARE_PERCENT)
                                    && (err_r_quantity == 0 || (float) max / err_r_quantity > ERROR_COMPARE_PERCENT)) {
                                evaluate += context.getResources().getString(R.string.evaluate_error_description);
                                evaluate += context.getResources().getString(R.string.evaluate_front);
                            }else if(curWinInfo.score < 30 && win_raw_quantity > 15){
                                evaluate += context.getResources().getString(R.string.evaluate_too_active);
                            }
                            break;
                        case 2:
                            if ((err_f_quantity == 0 || (float) max / err_f_quantity > ERROR_COMPARE_PERCENT)
                                    && (err_l_quantity == 0 || (float) max / err_l_quantity > ERROR_COMPARE_PERCENT)
                                    && (err_r_quantity == 0 || (float) max / err_r_quantity > ERROR_COMPARE_PERCENT)) {
                                evaluate += context.getResources().getString(R.string.evaluate_error_description);
                                evaluate += context.getResources().getString(R.string.evaluate_back);
                            }else if(curWinInfo.score < 30 && win_raw_quantity > 15){
                                evaluate += context.getResources().getString(R.string.evaluate_too_active);
                            }
                            break;
                        case 3:
                            if ((err_f_quantity == 0 || (float) max / err_f_quantity > ERROR_COMPARE_PERCENT)
                                    && (err_b_quantity == 0 || (float) max / err_b_quantity > ERROR_COMPARE_PERCENT)
                                    && (err_r_quantity == 0 || (float) max / err_r_quantity > ERROR_COMPARE_PERCENT)) {
                                evaluate += context.getResources().getString(R.string.evaluate_error_description);
                                evaluate += context.getResources().getString(R.string.evaluate_left);
                            }else if(curWinInfo.score < 30 && win_raw_quantity > 15){
                                evaluate += context.getResources().getString(R.string.evaluate_too_active);
                            }
                            break;
                        case 4:
                            // The right case lists the other three directions in a different order
                            // from the other cases; since all are joined by &&, the order does not
                            // change the outcome.
                            if ((err_b_quantity == 0 || (float) max / err_b_quantity > ERROR_COMPARE_PERCENT)
                                    && (err_l_quantity == 0 || (float) max / err_l_quantity > ERROR_COMPARE_PERCENT)
                                    && (err_f_quantity == 0 || (float) max / err_f_quantity > ERROR_COMPARE_PERCENT)) {
                                evaluate += context.getResources().getString(R.string.evaluate_error_description);
                                evaluate += context.getResources().getString(R.string.evaluate_right);
                            }else if(curWinInfo.score < 30 && win_raw_quantity > 15){
                                evaluate += context.getResources().getString(R.string.evaluate_too_active);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            // curWinInfo is filled in place and also returned.
            curWinInfo.evaluate = evaluate;
        }else{
            Log.i(TAG, "chengwei, CurrentWindowInfo() get a null cursor ===================> ");
            return null;
        }

        return curWinInfo;

    }

    /**
     * get the score of one day,
     * @param currentRangeInfo: data from the database
     * @param win_raw_quantity: the length of the currentRangeInfo
     * @return: the score of the one day
     */
    public static int getCurrentScore(CurrentRangeInfo currentRangeInfo, int win_raw_quantity){

        // Splits rows into runs of consecutive rows with the same fragment type and passes run
        // weights to getScore. A serious run adds its length times WEIGHT_COEFFICIENT, a general
        // run its length times DAY_GENERAL_COEFFICIENT, and correct runs add nothing;
        // errTypeContinuous holds the current run's length.
        int errTypeContinuous = 1;//how many error fragments of this type
        int fragmentType; //type of this fragment
        // Starting from UNKNOWN makes the first row register as a type change, which adds no
        // weight and opens the first run with length 1.
        int oldType = FRAGMENT_TYPE_UNKNOWN; //last fragment type
        ArrayList<Float> scoreCollector = new ArrayList<>();

        if(win_raw_quantity > 0){

            // The loop runs one step past the last row; that extra step flushes the final run,
            // which no later type change would close.
            for(int i=0; i<=win_raw_quantity; i++) {

                // Example: rows S, S, G, C give runs S×2 and G×1. The S run is flushed at the G
                // row as 2.0 and the G run at the C row as 0.7, so getScore computes 100 - (3 +
                // 1.7)/4*100 = -17.5, floored to 0.
                if(i == win_raw_quantity){
                    if (oldType == FRAGMENT_TYPE_SERIOUS) {
                        scoreCollector.add(errTypeContinuous * WEIGHT_COEFFICIENT + .0f);
                    } else if (oldType == FRAGMENT_TYPE_GENERAL) {
                        scoreCollector.add(errTypeContinuous * DAY_GENERAL_COEFFICIENT);
                    }
                    Log.d(TAG, "chengwei, getCurrentScore() ============> ");
                    return getScore(scoreCollector, win_raw_quantity);
                }

                int Err_Serious_quantity = currentRangeInfo.err_fs_quantity[i] +
                        currentRangeInfo.err_bs_quantity[i] +
                        currentRangeInfo.err_ls_quantity[i] +
                        currentRangeInfo.err_rs_quantity[i];
                int Err_General_quantity = currentRangeInfo.err_fg_quantity[i] +
                        currentRangeInfo.err_bg_quantity[i] +
                        currentRangeInfo.err_lg_quantity[i] +
                        currentRangeInfo.err_rg_quantity[i];

                // Serious takes precedence: a row with both serious and general counts is a
                // serious fragment.
                if (Err_Serious_quantity > 0) {
                    fragmentType = FRAGMENT_TYPE_SERIOUS;
                } else if (Err_General_quantity > 0) {
                    fragmentType = FRAGMENT_TYPE_GENERAL;
                } else {
                    fragmentType = FRAGMENT_TYPE_CORRECT;
                }

                // A change of type closes the previous run and starts the new one at length 1;
                // correct runs are closed without adding anything.
                if (fragmentType != oldType) {//compare last type and current type
                    if (oldType == FRAGMENT_TYPE_SERIOUS) {
                        scoreCollector.add(errTypeContinuous * WEIGHT_COEFFICIENT + .0f);
                        errTypeContinuous = 1;
                    } else if (oldType == FRAGMENT_TYPE_GENERAL) {
                        scoreCollector.add(errTypeContinuous * DAY_GENERAL_COEFFICIENT);
                        errTypeContinuous = 1;
                    } else {
                        errTypeContinuous = 1;
                    }
                    oldType = fragmentType;
                } else {// as same with last type
                    // A row of the same type as the previous one extends the current run, whatever
                    // the type.
                    errTypeContinuous++;
                }

            }
        }
        // Reached only when win_raw_quantity is 0 or negative, because the loop otherwise returns
        // at i == win_raw_quantity.
        return -1;
    }

    /**
     * check whether a device is recorded in the database
     * @param context: application context
     * @return: if there is a valid device return true
     */
    public static boolean isExistDevice(Context context){
        // Needs a non-empty WRApplication.existDevMac and at least one row of any kind in
        // CONTENT_URI; the query has no selection, so it does not match the row to that key.
        boolean isExistDevice = false;
        if(WRApplication.existDevMac != null && !WRApplication.existDevMac.equals("")){
            ContentResolver cr = context.getContentResolver();
            Cursor cursor = cr.query(SQLiteUtil.CONTENT_URI,null, null, null, null);
            if (null != cursor && cursor.moveToNext()) {
                isExistDevice = true;
                cursor.close();
            }else{
                if(cursor != null){
                    cursor.close();
                }
            }
        }
        return isExistDevice;
    }

    /**
     * get the date which is interval days away from strDate
     * @return the date in the format {yyyyMMdd0000}
     */
    public static String getNearlyDate(String strDate, int interval){

        // If strDate is null, shorter than 8 characters or unparsable, the exception is caught and
        // the base stays the current date and time.
        Date date = new Date();
        SimpleDateFormat simpleDateFormat   =   new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        try{
            date = simpleDateFormat.parse(strDate.substring(0,8));
        }catch (Exception e){
            Log.e(TAG, "chengwei, getNearlyDate is wrong ===========> ");
        }

        GregorianCalendar gc = new GregorianCalendar();
        gc.setTime(date);
        // Calendar arithmetic handles month and year rollover, and a negative interval moves back;
        // formatting with yyyyMMdd then drops the time of day.
        gc.add(Calendar.DAY_OF_MONTH, interval);
        date = gc.getTime();
        String str = simpleDateFormat.format(date);
        // Appending four zeros gives midnight in the 12-character yyyyMMddHHmm form.
        return str + "0000";
    }

    /**
     *  change the format of the time
     * @param time: this time
     * @param type: 0 means the "yyyyMMddHHmm" to the readable time, 1 means the readable time to the "yyyyMMddHHmm"
     * @return : the new format time
     */
    public static String transformTimeFormat(String time, int type){
        try{
            String simpleFormat, goalFormat; //format before, format later

            // Any string longer than 8 characters (10 for type 1, whose date-only form is
            // yyyy/MM/dd) selects the minute-precision patterns; otherwise the date-only patterns
            // are used. Type 0 converts compact to slashes, 1 converts slashes to compact, and any
            // other value converts compact to the Chinese year-month-day text (findCurrentRangeInfo
            // passes 2). A null time or a parse failure returns null.
            if(time.length() > (type == 1 ? 10 : 8)){
                if(type == 0){
                    simpleFormat = "yyyyMMddHHmm";
                    goalFormat = "yyyy/MM/dd HH:mm";
                }else if(type == 1){
                    simpleFormat = "yyyy/MM/dd HH:mm";
                    goalFormat = "yyyyMMddHHmm";
                }else {
                    simpleFormat = "yyyyMMddHHmm";
                    goalFormat = "yyyy年MM月dd日 HH:mm";
                }
            }
            else{
                if(type == 0){
                    simpleFormat = "yyyyMMdd";
                    goalFormat = "yyyy/MM/dd";
                }else if(type == 1){
                    simpleFormat = "yyyy/MM/dd";
                    goalFormat = "yyyyMMdd";
                }else {
                    simpleFormat = "yyyyMMdd";
                    goalFormat = "yyyy年MM月dd日";
                }
            }

            // The source and target patterns both use the default locale and time zone, so the
            // clock time is carried over unchanged.
            SimpleDateFormat simpleDateFormat   =   new SimpleDateFormat(simpleFormat, Locale.getDefault());
            Date date = simpleDateFormat.parse(time);
            simpleDateFormat = new SimpleDateFormat(goalFormat, Locale.getDefault());
            return simpleDateFormat.format(date);
        }catch (Exception e){
            Log.e(TAG, "chengwei, exception happened in getRecordDate() =========================>");
            return null;
        }
    }

    /**
     * get the end time of the specific raw data, format={yyyyMMddHHmm}
     */
    public static String getSimpleRecordEndTime(String strBgnTimeOfForeLastRecord, int durable) {
        // Adds durable minutes to a yyyyMMddHHmm start and returns the result in the same form. A
        // null start uses the fixed literal below; an unparsable start leaves tmp at 0, so the
        // result counts from the epoch in local time.
        SimpleDateFormat simpleDateFormat   =   new SimpleDateFormat("yyyyMMddHHmm", Locale.getDefault());
        long tmp = 0;
        try{
            if(strBgnTimeOfForeLastRecord != null) {
                tmp = simpleDateFormat.parse(strBgnTimeOfForeLastRecord).getTime();
            }else {
                tmp = simpleDateFormat.parse("201601010000").getTime();
            }
        }catch (Exception e){
            Log.e(TAG, "chengwei, exception happened in getSimpleRecordEndTime() =========================>");
        }
        // Example: a start ending in 2350 plus 15 minutes gives the next day at 0005; month and
        // year rollover follow from working in epoch milliseconds.
        tmp += durable * 60 * 1000;
        Date date = new Date(tmp);

        return simpleDateFormat.format(date);
    }

    /**
     * transform the bgnTime to the endTime of the data
     */
    public static String getFormatRecordEndTime(String strBgnTimeOfForeLastRecord, int durable) {
        // Same arithmetic as getSimpleRecordEndTime, but input and output use the yyyy/MM/dd HH:mm
        // form and there is no null fallback: a null or unparsable start leaves tmp at 0.
        SimpleDateFormat simpleDateFormat   =   new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
        long tmp = 0;
        try{
            tmp = simpleDateFormat.parse(strBgnTimeOfForeLastRecord).getTime();
        }catch (Exception e){
            Log.e(TAG, "chengwei, exception happened in getSimpleRecordEndTime() =========================>");
        }
        tmp += durable * 60 * 1000;
        Date date = new Date(tmp);

        return simpleDateFormat.format(date);
    }

    /**
     * get the date of this specific data
     */
    public static String getRecordDate(String strBgnTimeOfForeLastRecord, int durable){
        // The date comes from the record's end time, not its start, so a record crossing midnight
        // is dated the following day; the first 8 characters of the compact end time are
        // reformatted as yyyy/MM/dd.
        String strTime = getSimpleRecordEndTime(strBgnTimeOfForeLastRecord, durable);
        String strSubTime = strTime.substring(0,8);//the time format is {yyyyMMdd}
        Log.d(TAG, "chengwei, strTime = "+ strTime+"; strSubTime = "+ strSubTime +" ==================>");
        try{
            SimpleDateFormat simpleDateFormat   =   new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            Date date = simpleDateFormat.parse(strSubTime);
            simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
            return simpleDateFormat.format(date);
        }catch (Exception e){
            Log.e(TAG, "chengwei, exception happened in getRecordDate() =========================>");
            return null;
        }
    }

    /**
     * compare the time is in the same day or not
     * @param date1: the time format like that {yyyyMMddHHmm}
     * @param date2: the time format like that {yyyyMMddHHmm}
     */
    public static boolean isSameDay(String date1, String date2) {
        // Returns true only when both strings are non-null, at least 8 characters long and share
        // the same first 8 characters (yyyyMMdd); the time part is ignored.
        if(date1 != null && date2 != null && date1.length()>=8 && date2.length()>=8){
            if(date1.length() > 8){
                if(date1.substring(0,8).equals(date2.substring(0,8))){
                    Log.i(TAG, "chengwei isSameDay() is the same day "+ date1+", date2 = "+ date2+" ==============> ");
                    return true;
                }
            }else if(date1.length() == 8){
                if(date1.equals(date2.substring(0,8))){
                    Log.i(TAG, "chengwei isSameDay() is the same day "+ date1+", date2 = "+ date2+" ==============> ");
                    return true;
                }
            }else {
                Log.e(TAG, "chengwei, isSameDay() the date1("+ date1 +") format is wrong ============> ");
            }

            Log.i(TAG, "chengwei isSameDay() date1("+ date1+") and date2("+ date2 +") aren't the same day "+ date1+" ==============> ");
        }
        return false;
    }

    /**
     * the activity start object index
     */
    public static float startX[];
    public static float endX[];
    public static int type[];
    private static final int TYPE_SERIOUS = 1;
    private static final int TYPE_GENERAL = 2;
    private static final int TYPE_CORRECT = 3;

    /**
     * String.valueOf gives the shortest decimal that represents the float, so rounding works on
     * the digits as printed: 2.675f with scale 2 and BigDecimal.ROUND_HALF_UP gives 2.68.
     */
    public static float roundFloat(float value, int scale, int roundingMode) {
        BigDecimal bd = new BigDecimal(String.valueOf(value));
        bd = bd.setScale(scale, roundingMode);
        return bd.floatValue();
    }

    /**
     * Unlike roundFloat, new BigDecimal(double) uses the exact binary value, so 2.675, stored
     * slightly below 2.675, rounds half-up at scale 2 to 2.67.
     */
    public static double roundDouble(double value, int scale, int roundingMode) {
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(scale, roundingMode);
        return bd.doubleValue();
    }
    /**
     * Upper-case, two digits per byte, each followed by a space, including a trailing one: {0x0A,
     * (byte)0xFF} gives "0A FF ".
     */
    public static String ByteArraytoHex(byte[] bytes){
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X ", b));
        }
        return sb.toString();
    }

	/**
	 * Day, abbreviated month name in the default locale and four-digit year, separated by hyphens.
	 */
	public static String GetDate(){
        SimpleDateFormat formatter=new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
        Calendar calendar=Calendar.getInstance();
		return  formatter.format(calendar.getTime());
	}

    /**
     * Seven days before now, with underscores as separators; DAY_OF_YEAR arithmetic rolls back
     * across months and years.
     */
    public static String GetDateSevenDaysBack(){
        DateFormat formatter=new SimpleDateFormat("dd_MMM_yyyy", Locale.getDefault());
        Calendar calendar=Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR,-7);
        return  formatter.format(calendar.getTime());
    }

	/**
	 * Current date and time of day in square brackets, with a bar between the two parts.
	 */
	public static String GetTimeandDate(){
		DateFormat formatter=new SimpleDateFormat("[dd-MMM-yyyy|HH:mm:ss]", Locale.getDefault());
        Calendar calendar=Calendar.getInstance();
        return formatter.format(calendar.getTime());
	}

    /**
     * Every preference helper below reads and writes this one private file.
     */
    private static String SHARED_PREF_NAME = "DraroRio_Ota_Shared_Preference";

    public static final String VOLUME = "volume";

    /**
     * A null context or a missing key gives the empty string.
     */
    public static final String getStringSharedPreference(Context context, String key) {
        if (context != null) {
            SharedPreferences Pref = context.getSharedPreferences(SHARED_PREF_NAME,
                    Context.MODE_PRIVATE);
            return Pref.getString(key, "");
        }
        return "";
    }

    /**
     * Reverses the order of two-character groups: "A1B2C3" gives "C3B2A1". Input must have even
     * length; with odd length the last step asks for substring(-1, 1) and throws.
     */
    public static String getMSB(String string)
    {
        StringBuilder msbString = new StringBuilder();
        for (int i = string.length(); i > 0; i -= 2) {
            String str = string.substring(i - 2, i);
            msbString.append(str);
        }
        return msbString.toString();
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * following get sees the new value.
     */
    public static final void setStringSharedPreference(Context context,
                                                       String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREF_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * True shows the dialog with the bonding title and message and makes it non-cancellable, so
     * the back key cannot close it; false dismisses it. The same ProgressDialog must be passed to
     * both calls.
     */
    public static void bondingProgressDialog(Activity context, ProgressDialog pDialog, boolean status) {
        if(status) {
            pDialog.setTitle(context.getResources().getString(R.string.alert_message_bonding_title));
            pDialog.setMessage(context.getResources().getString(R.string.alert_message_bonding_message));
            pDialog.setCancelable(false);
            pDialog.show();
        } else {
            pDialog.dismiss();
        }
    }

    public static final void setIntSharedPreference(Context context,
                                                    String key, int value) {
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREF_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * A null context or a missing key gives 0, so a stored 0 and an absent key look the same.
     */
    public static final int getIntSharedPreference(Context context, String key) {
        if (context != null) {
            SharedPreferences Pref = context.getSharedPreferences(SHARED_PREF_NAME,
                    Context.MODE_PRIVATE);
            return Pref.getInt(key, 0);
        }
        return 0;
    }

    /**
     * True for the large and xlarge screen-size buckets, which sort above small and normal in the
     * masked value.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * The custom action strings must match exactly the ones the broadcasting side sends; the three
     * platform actions cover adapter state, link loss and bonding changes.
     */
    public static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.bluetooth.le.ACTION_OTA_STATUS");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED_CAROUSEL");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED_OTA");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECT_OTA");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED_OTA");
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CHARACTERISTIC_ERROR");
        intentFilter.addAction("app.drarorio.posecare.device.update.service.ready");
        intentFilter.addAction("app.drarorio.posecare.device.update.data.ready");
        return intentFilter;
    }

    /**
     * check if the last sync time is valid, to see if there is undetail data left in the device
     * @param lastSyncTime
     * @return true if the intervel is ok, return false if it's more than 1 day or can't be parsed
     */
    public static boolean checkDateIntervalValid(String lastSyncTime){
        // A null time counts as valid. Otherwise the result is false on a parse failure, or when
        // the stored time is ahead of now by more than one whole day after integer division, i.e.
        // 48 hours or more. A time 47 hours ahead gives 1 and stays valid, and past times give a
        // negative difference.
        boolean isValid = true;
        if(lastSyncTime != null){
            long sysTime = System.currentTimeMillis();
            SimpleDateFormat simpleDateFormat   =   new SimpleDateFormat("yyyyMMddHHmm", Locale.getDefault());
            long lastTime;
            try{
                lastTime = simpleDateFormat.parse(lastSyncTime).getTime();
            }catch (Exception e){
                Log.e(TAG, "chengwei, exception happened in checkDateIntervalValid(), the checking time is "+ lastSyncTime+" =========================>");
                return false;
            }
            if((lastTime - sysTime)/1000/60/60/24 > 1){
                isValid = false;
            }
        }
        return isValid;
    }

    /**
     * @param checkTime
     * @param timeType
     * @return true if the format is ok, and the time is after 2016, before 2026
     */
    public static boolean checkTimeIsValid(String checkTime, int timeType) {
        // Requires the length to equal timeType exactly (12 or 14 from the TYPE_TIME constants)
        // and the first four characters to be a year from MIN_YEAR to MAX_YEAR inclusive; a
        // non-numeric year makes Integer.parseInt throw NumberFormatException, which this method
        // does not catch.
        boolean flag = false;
        if (checkTime != null && checkTime.length() == timeType) {
            if (Integer.parseInt(checkTime.substring(0, 4)) < MIN_YEAR) {
                Log.e(TAG, "chengwei,  the time( " + checkTime + " ) is earlier than 2016 =============> ");
            } else if (Integer.parseInt(checkTime.substring(0, 4)) > MAX_YEAR) {
                Log.e(TAG, "chengwei,  the time( " + checkTime + " ) is later than 2025s =============> ");
            } else {
                flag = true;
            }
        } else {
            Log.e(TAG, "chengwei, the length of the time( " + checkTime + " ) is wrong =============> ");
        }
        return flag;
    }

    /**
     * import the database from the raw resource to the storage
     */
    public static void importDatabase(Context context, int fileId, String dirPath, String fileName){

        FileOutputStream fos;
        InputStream is;

        Log.d(TAG, "chengwei, importDatabase() fileName = "+ fileName+" ================> ");

        if(dirPath == null) {
            Log.e(TAG, "chengwei, importDatabase() the dirPath is invalid ==========> ");
        }else {
            // mkdir creates only the last directory level, so the parent of dirPath must already
            // exist.
            File dir = new File(dirPath); //the address of the destination
            if(!dir.exists() && !dir.mkdir()){  //if the folder neither exists nor can be created
                Log.e(TAG, "chengwei, importDatabase() can't create the folder ==========> ");
            }else {
                File file = new File(dir, fileName);

                // An existing file is reused and overwritten, because FileOutputStream truncates
                // it when opened.
                try {
                    //if the file exists or can be created
                    if (file.exists() || file.createNewFile()) {

                        is = context.getApplicationContext().getResources().openRawResource(fileId);
                        fos = new FileOutputStream(file);

                        int actual;
                        byte[] buffer = new byte[1024];

                        // Copies in 1 KB chunks until read reports the end of the resource.
                        while ((actual = is.read(buffer)) > 0) {
                            Log.d(TAG, "chengwei, importDatabase(), write db actual = " + actual + " ==============> ");
                            fos.write(buffer, 0, actual);
                        }
                        Log.d(TAG, "chengwei, importDatabase(), write db finish ==============> ");
                        // 下面两行代码一定要在执行完fos.write()方法之后执行，不然上面的数据就丢失了
                        is.close();
                        fos.close();
                    }else {
                        Log.e(TAG, "chengwei, importDatabase() can't create the database file ==========> ");
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * check the current device connection status
     * @return true if the current connected device has passed the check
     */
    public static boolean isCurrentDeviceValid(){
        // Reads the static flag kept by WRBluetoothLeService; nothing is queried from the device
        // here.
        return WRBluetoothLeService.isValidDevice;
    }

    /**
     * Strips every non-digit and parses what remains, so "a1b2" gives 12 and "-5" gives 5. A
     * string without digits gives 0, and more digits than an int holds makes parseInt throw.
     */
    public static int getNumberFromString(String arrString){
        String regEx="[^0-9]";
        Pattern p = Pattern.compile(regEx);
        String number = p.matcher(arrString).replaceAll("").trim();
        if(number.equals("")) {
            return 0;
        }
        return Integer.parseInt(number);
    }

    /**
     * Lower-case digits, unlike the upper-case table in charToByte.
     */
    final protected static char[] hexArray = "0123456789abcdef".toCharArray();
    /**
     * Each byte's high and low four bits are looked up in hexArray, with no separators:
     * {(byte)0xAB, 1} gives "ab01".
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    public static boolean hasMyService(byte[] scanRecord){
        int i;
        for(i=0; i<scanRecord.length; i++){
        }
        boolean hasService = false;
        try{
            // Takes the 16 bytes at offsets 13 through 28 of the scan record; ArrayUtils.subarray
            // clamps the range, so a shorter record yields fewer bytes rather than an exception.
            // They are reversed before conversion, so the logged identifier runs from the last
            // byte to the first.
            byte[] service = ArrayUtils.subarray(scanRecord, 13, 29);
            ArrayUtils.reverse(service);
            String discoveredServiceID = bytesToHex(service);
            for(i=0; i<service.length; i++){
            }
            Log.d(TAG, "chengwei, hasMyService() discoveredServiceID = "+ discoveredServiceID+" ======================> ");
            // The result depends only on the extraction and logging finishing without an
            // exception.
            hasService = true;
        }catch (Exception e){

        }
        return hasService;
    }

    /**
     * Two lossy steps in sequence: JPEG at quality 70, which drops any alpha channel, then
     * subsampled decoding. The returned bitmap is a new object, and the input is left as it was.
     */
    public static Bitmap compressBitmap(Bitmap backgroundImg) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        backgroundImg.compress(Bitmap.CompressFormat.JPEG, 70, baos);
        // 读取图片到ByteArrayInputStream
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2;// 图片宽和高都为原来的二分之一，图片为原来的四分之一
        backgroundImg = BitmapFactory.decodeStream(isBm, null, options);
        return backgroundImg;
    }
}
