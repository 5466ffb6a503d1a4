/*
 * Gathers the constants shared by the wearable-device database and its content provider: content
 * URIs, the authority, database name and version, numeric URI codes, table names, MIME types and
 * per-table column names. Nothing here runs. A URI path, a table name and its MIME types refer to
 * the same data only because their strings match, so any rename must be made in every place.
 */
package app.drarorio.posecare.util;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * WR_201 DB+Provider class
 **/
public class SQLiteUtil {
    public static final Uri PHONE_SETTINGS_URI = Uri.parse("content://com.drarorio.provider.wearingdevicecontentprovider/phone");
    public static final Uri DEV_RAW_DATA_URI = Uri.parse("content://com.drarorio.provider.wearingdevicecontentprovider/raw");
    public static final Uri DEV_DETAIL_URI = Uri.parse("content://com.drarorio.provider.wearingdevicecontentprovider/detail");
    public static final Uri DEV_DATES_URI = Uri.parse("content://com.drarorio.provider.wearingdevicecontentprovider/days");
    public static final Uri SOUNDS_URI = Uri.parse("content://com.drarorio.provider.wearingdevicecontentprovider/sounds");
    /**
     * The device summary URI has the generic name CONTENT_URI, and its path is the DEV_SUMMARY_TAB
     * name.
     */
    public static final Uri CONTENT_URI = Uri
            .parse("content://com.drarorio.provider.wearingdevicecontentprovider/dev_summary");
    /**
     * The same text is written out inside each of the six URI strings, so changing it means
     * editing all of them too.
     */
    public static final String AUTHORITY = "com.drarorio.provider.wearingdevicecontentprovider";

    /**
     * Database file name and schema version number for the tables named below.
     */
    public static final String DB_NAME = "wr_earing_dev.db";
    public static final int DB_VERSION = 1;

    /**
     * Codes come in pairs per table: an odd value for the whole table, and the next even value,
     * suffixed _ID, for one row. For example RAW is 5 and RAW_ID is 6, and all twelve values are
     * distinct.
     */
    public static final int DEV = 1;
    public static final int DEV_ID = 2;
    public static final int PHONE = 3;
    public static final int PHONE_ID = 4;
    public static final int RAW = 5;
    public static final int RAW_ID = 6;
    public static final int DETAIL = 7;
    public static final int DETAIL_ID = 8;
    public static final int DAYS = 9;
    public static final int DAYS_ID = 10;
    public static final int SOUNDS = 11;
    public static final int SOUNDS_ID = 12;

    /**
     * Table names; each one is also the path segment of its URI.
     */
    public static final String DEV_SUMMARY_TAB = "dev_summary";
    public static final String PHONE_TAB = "phone";
    public static final String RAW_TAB = "raw";
    public static final String DETAIL_TAB = "detail";
    public static final String DAYS_TAB = "days";
    public static final String SOUNDS_TAB = "sounds";

    /**
     * Single-row MIME types with Android's vnd.android.cursor.item prefix; the days table's
     * subtype is dates rather than days.
     */
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.drarorio.devsummary";
    public static final String PHONE_ITEM_TYPE = "vnd.android.cursor.item/vnd.drarorio.phone";
    public static final String RAW_ITEM_TYPE = "vnd.android.cursor.item/vnd.drarorio.raw";
    public static final String DETAIL_ITEM_TYPE = "vnd.android.cursor.item/vnd.drarorio.detail";
    public static final String DAYS_ITEM_TYPE = "vnd.android.cursor.item/vnd.drarorio.dates";
    public static final String SOUNDS_ITEM_TYPE = "vnd.android.cursor.item/vnd.drarorio.sounds";

    /**
     * Multi-row MIME types with the vnd.android.cursor.dir prefix, paired one to one with the item
     * types above.
     */
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.drarorio.devsummary";
    public static final String PHONE_TYPE = "vnd.android.cursor.dir/vnd.drarorio.phone";
    public static final String RAW_TYPE = "vnd.android.cursor.dir/vnd.drarorio.raw";
    public static final String DETAIL_TYPE = "vnd.android.cursor.dir/vnd.drarorio.detail";
    public static final String DAYS_TYPE = "vnd.android.cursor.dir/vnd.drarorio.dates";
    public static final String SOUNDS_TYPE = "vnd.android.cursor.dir/vnd.drarorio.sounds";

    /**
     * Columns of the device summary table; extending BaseColumns adds the _ID and _COUNT names.
     * Each voice setting (error, serious, rest, praise) has an enable column, a random column and
     * a voice column.
     */
    public interface DevSummaryColumns extends BaseColumns {
        String MAC_ID = "mac_id";
        String LAST_SYNC_TIME = "lst_sync_time";
        String USER_NAME = "user_name";
        String PASSWORD = "pwd";
        String DEVICE_NAME = "dev_name";
        String IS_READY = "is_ready";
        String RAW_DATA_TAB = "raw_data_tab";
        String DETAIL_DATA_TAB = "detail_data_tab";
        String DAYS_DATA_TAB = "days_data_tab";
        String HARDWARE_VERSION = "hw_version";
        String SENSIBILITY_LEVEL = "sensibility";
        String INTERVAL_TIME = "interval";
        String MANUAL_CALIBRATION = "manual_calibration";
        String ERROR_VOICE_ENABLE = "err_voice_enable";
        String ERROR_VOICE_RANDOM = "err_voice_random";
        String ERROR_VOICE = "err_voice";
        String VOLUME = "volume";
        String SERIOUS_VOICE_ENABLE = "serious_voice_enable";
        String SERIOUS_VOICE_RANDOM = "serious_voice_random";
        String SERIOUS_VOICE = "serious_voice";
        String REST_VOICE_ENABLE = "rest_voice_enable";
        String REST_VOICE_RANDOM = "rest_voice_random";
        String REST_VOICE = "rest_voice";
        String AUTO_SENSIBILITY = "auto_sensibility";
        String ENABLE_LIGHT_STYLE = "enable_light_style";
        String PRAISE_VOICE_ENABLE = "praise_voice_enable";
        String PRAISE_VOICE_RANDOM = "praise_voice_random";
        String PRAISE_VOICE = "praise_voice";
    }

    /**
     * Columns of the phone table, which also inherit _ID from BaseColumns.
     */
    public interface PhoneParamColumns extends BaseColumns {
        String USER_ID = "user_id";
        String USER_PWD = "user_pwd";
        String PHONE_MAC = "phone_mac";
        String USER_ICON = "user_icon";
        String APP_VER = "app_ver";
    }

    /**
     * Columns of the raw table. For each direction (f, b, l, r) there is a lean count plus glean
     * and slean counts, the same split that PoseRawData keeps in memory.
     */
    public interface HistoryRawDataColumns extends BaseColumns {
        String MAC_ID = "mac_id";
        String START_TIME = "start_time";
        String CORRECT_QTY = "correct_qty";
        String ERR_F_LEAN_QTY = "err_f_lean_qty";
        String ERR_F_GLEAN_QTY = "err_f_glean_qty";
        String ERR_F_SLEAN_QTY = "err_f_slean_qty";
        String ERR_B_LEAN_QTY = "err_b_lean_qty";
        String ERR_B_GLEAN_QTY = "err_b_glean_qty";
        String ERR_B_SLEAN_QTY = "err_b_slean_qty";
        String ERR_L_LEAN_QTY = "err_l_lean_qty";
        String ERR_L_GLEAN_QTY = "err_l_glean_qty";
        String ERR_L_SLEAN_QTY = "err_l_slean_qty";
        String ERR_R_LEAN_QTY = "err_r_lean_qty";
        String ERR_R_GLEAN_QTY = "err_r_glean_qty";
        String ERR_R_SLEAN_QTY = "err_r_slean_qty";
        String LAST_ERROR = "last_err";
        String DURABLE_TIMES = "durable_time";
    }

    /**
     * Columns of the detail table; it shares the mac_id and start_time column names with the raw
     * table.
     */
    public interface HistoryDetailColumns extends BaseColumns {
        String MAC_ID = "mac_id";
        String START_TIME = "start_time";
        String START_X = "startX";
        String END_X = "endX";
        String ACTION = "action";
        String POSE = "pose";
        String REJECT_TIMES = "reject";
        String DURABLE_TIME = "durable_time";
        String SERIOUS_LEVEL = "serious_level";
    }

    /**
     * Columns of the days table. The score, the error totals and the per-direction quantity and
     * time pairs mirror the fields of CurrentWindowInfo, and there are also a date column and a
     * conclusion column.
     */
    public interface HistoryDaysColumns extends BaseColumns {
        String MAC_ID = "mac_id";
        String DATE = "date";
        String SCORE = "score";
        String WEARING_TIME = "total_time";
        String ERR_QUANTITY = "err_quantity";
        String ERR_TIME = "err_time";
        String ERR_FREQUENCY = "err_freq";
        String ERR_LEVEL = "err_level";
        String ERR_F_LEAN_QTY = "err_f_lean_qty";
        String ERR_F_LEAN_TIME = "err_f_lean_time";
        String ERR_B_LEAN_QTY = "err_b_lean_qty";
        String ERR_B_LEAN_TIME = "err_b_lean_time";
        String ERR_L_LEAN_QTY = "err_l_lean_qty";
        String ERR_L_LEAN_TIME = "err_l_lean_time";
        String ERR_R_LEAN_QTY = "err_r_lean_qty";
        String ERR_R_LEAN_TIME = "err_r_lean_time";
        String CONCLUSION = "conclusion";
    }

    /**
     * Columns of the sounds table; the id, random, name and path columns line up with SoundInfo's
     * fields, and there is an extra format column.
     */
    public interface SoundsColumns extends BaseColumns {
        String SOUND_ID = "sound_id";
        String SOUND_RANDOM = "sound_random";
        String SOUND_NAME = "sound_name";
        String SOUND_PATH = "sound_path";
        String SOUND_FORMAT = "sound_format";
    }
}
