/*
 * Defines the SQLite schema for the posture-monitoring data through one helper. When the database
 * is first created, the helper builds six tables in this order: device summary and settings, raw
 * per-interval error counts, per-state detail records, per-day totals, phone and user details, and
 * the sound list. Each create method builds its column list in a StringBuilder that opens with "
 * (" and closes with ");", then prefixes the table name in a single execSQL call. Every table has
 * an _id column, but the keys are mac_id, (mac_id, start_time), (mac_id, date), phone_mac or
 * sound_id. onUpgrade has an empty body, so these definitions reach only newly created databases.
 */
package app.drarorio.posecare.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holder class for the helper; it has no members of its own.
 */
public final class DBHelpers {

    /**
     * Opened with a file name and version chosen by the caller; SQLiteOpenHelper calls onCreate
     * only when that file has no schema yet.
     */
    public static class WRSQLHelper extends SQLiteOpenHelper {
        /**
         * Passing null as the cursor factory makes queries use SQLite's default cursors.
         */
        public WRSQLHelper(Context context, String dbname, int dbver) {
            super(context, dbname, null, dbver);
        }
        /**
         * The tables share no foreign keys, so their order does not matter to SQLite. An error in
         * any statement aborts onCreate, and opening the database fails.
         */
        public void onCreate(SQLiteDatabase db) {
        	createSummaryTable(db);
        	createRawDataTable(db);
        	createDevHistoryDetailTable(db);
        	createDevHistoryDatesTable(db);
        	createPhoneParaTable(db);
        	createSoundsTable(db);
        }
        /**
         * Called when the version passed in is higher than the stored one; the stored tables are
         * left as they are.
         */
        public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
        }
        
        /**
         * One row per device, keyed by mac_id, holding its login, sync state, the names of its
         * data tables and all alarm, light and sound settings.
         */
        private void createSummaryTable(SQLiteDatabase db) {
        	StringBuilder sql;
        	sql = new StringBuilder();
        	sql.append(" (");
            sql.append("_id integer, ");
            /* 物理id */
            sql.append("mac_id text primary key, ");
            /* 用户名字 */
            sql.append("user_name text, ");
            /* 登录用的密码 */
            sql.append("pwd text, ");
            /* 设备名字 */
            sql.append("dev_name text, ");
            /* 硬件的版本号 */
            sql.append("hw_version integer, ");
            /* 硬件的上次同步时间 */
            sql.append("lst_sync_time integer, ");
            /* 硬件的数据可用标志 是否需要同步 TRUE 可用 */
            sql.append("is_ready text, ");

            /* 设备详单也数据存储位置 */
            sql.append("raw_data_tab text, ");
            /* 设备汇总数据的数据表编号 */
            sql.append("detail_data_tab text, ");
            /* 设备按天汇总数据存储位置 */
            sql.append("days_data_tab text, ");
            

            /* 设备静默检测时间 */
            sql.append("auto_sensibility integer, ");
            sql.append("sensibility integer, ");
            
            sql.append("interval integer, ");
            /* 设备校准旗标 */
            sql.append("manual_calibration integer, ");
            /* 灯光类型 0：未开 1：常亮 2：闪烁 */
            sql.append("enable_light_style integer, ");
            /* 音量大小 0静音 */
            sql.append("volume integer, ");
            /* 声音类型-错误时候 */
            sql.append("err_voice integer, ");
            /* 声音类型-错误时候随机播放旗标 */
            sql.append("err_voice_random integer, ");
            /* 声音类型-错误时候是否播放旗标 */
            sql.append("err_voice_enable integer, ");
            /* 声音类型-休息时候 */
            sql.append("rest_voice integer, ");
            /* 声音类型-休息时候随机播放旗标 */
            sql.append("rest_voice_random integer, ");
            /* 声音类型-休息时候是否播放旗标 */
            sql.append("rest_voice_enable integer, ");
            /* 声音类型-严重错误时候 */
            sql.append("serious_voice integer, ");
            /* 声音类型-严重错误时候随机播放旗标 */
            sql.append("serious_voice_random integer, ");
            /* 声音类型-严重错误时候是否播放旗标 */
            sql.append("serious_voice_enable integer, ");
            /* 声音类型-正确时候 */
            sql.append("praise_voice integer, ");
            /* 声音类型-正确时候随机播放旗标 */
            sql.append("praise_voice_random integer, ");
            /* 声音类型-正确时候是否播放旗标 */
            sql.append("praise_voice_enable integer ");
            // The column before this has no trailing comma so the list closes as valid SQL; adding
            // a column after praise_voice_enable needs a comma added there.
            sql.append(");");
            // Joins the table name to the column list, giving "create table dev_summary (...);".
            db.execSQL("create table dev_summary" + sql.toString());
        }

        /**
         * One row per posture state reported by a device. The composite key lets the same start
         * time appear for different devices, but not twice for one device.
         */
        private void createDevHistoryDetailTable(SQLiteDatabase db) {
        	StringBuilder sql;
        	sql = new StringBuilder();
        	sql.append(" (");
            // Like every _id column here, this is a plain integer and not the key, so SQLite does
            // not fill it in; callers must supply it if a cursor needs it.
            sql.append("_id integer, ");
            /* 设备的MacID */
            sql.append("mac_id text, ");
            /* 该静默/活动 状态的开始时间 */
            sql.append("start_time text, ");
            /* 该状态的持续时间 */
            sql.append("durable_time integer, ");
            /* 该状态的状态 */
            sql.append("pose integer, "); 
            /* 该状态的错误严重程度 */
            sql.append("serious_level integer, ");
            /* 该状态的拒绝旗标 */
            sql.append("reject integer, ");
            /* 该状态的动作 */
            sql.append("action integer, ");
            /* 该状态的开始和结束时候的角度 */            
            sql.append("startX decimal(16,3), ");  
            // startX and endX use decimal(16,3), which SQLite stores with NUMERIC affinity rather
            // than as a fixed-point type. The key that follows names mac_id and start_time, which
            // is stored as text in this table.
            sql.append("endX decimal(16,3), ");
            /* 主键 */
            sql.append("constraint PK_detail primary key ("
                    + "mac_id" + " , "
                    + "start_time" + ")");
            sql.append(");");
            db.execSQL("create table detail" + sql.toString());
        }

        /**
         * Per-day scores and error totals, one row per device and date through PK_days; inserting
         * a second row for the same pair fails the key constraint unless a conflict clause
         * replaces it.
         */
        private void createDevHistoryDatesTable(SQLiteDatabase db) {
        	StringBuilder sql;
        	sql = new StringBuilder();
        	sql.append(" (");
            sql.append("_id integer, ");
            /* 设备的MacID */
            sql.append("mac_id text , ");
            /* 按天记录的 天 */
            sql.append("date text, ");
            /* 按天记录的 分数  */
            sql.append("score integer, ");
            /* 按天记录的 得分评价 */
            sql.append("conclusion text, ");
            /* 按天记录的  该天一共有多长时间存在错误 */
            sql.append("err_time integer, ");
            /* 按天记录的  该天一共有多长时间在使用 */
            sql.append("total_time integer, "); 
            /* 按天记录的  该天一共有多少次错误 */
            sql.append("err_quantity integer, "); 
            /* 按天记录的  该天分的多少次错误 */
            sql.append("err_freq integer, "); 
            /* 按天记录的  该天分的多少个时间段错误 */
            sql.append("err_level integer, "); 
            /* 记录该天一共有多少次前倾 */
            sql.append("err_f_lean_qty integer, "); 
            // Each direction has a count column and a matching _time column; front, back, left and
            // right follow the same pair pattern down to err_r_lean_time.
            sql.append("err_f_lean_time integer, "); 
            /* 记录该天一共有多少次后仰 */
            sql.append("err_b_lean_qty integer, "); 
            sql.append("err_b_lean_time integer, "); 
            /* 记录该天一共有多少次左倾斜 */
            sql.append("err_l_lean_qty integer, "); 
            sql.append("err_l_lean_time integer, "); 
            /* 记录该天一共有多少次右倾斜 */
            sql.append("err_r_lean_qty integer, "); 
            sql.append("err_r_lean_time integer, "); 
            /* 设置主键键 */
            sql.append("constraint PK_days primary key ("
                    + "mac_id" + " , "
                    + "date" + ")");
            sql.append(");");
            db.execSQL("create table days" + sql.toString());
        }
        
        /**
         * Phone and user details keyed by phone_mac, so there is one row per phone.
         */
        private void createPhoneParaTable(SQLiteDatabase db) {
        	StringBuilder sql;
        	sql = new StringBuilder();
        	sql.append(" (");
            sql.append("_id integer , ");
            /* from phone mac id */
            sql.append("phone_mac text primary key , ");
            /* phone user id */
            sql.append("user_id text, ");
            /* phone user pwd */
            sql.append("user_pwd text, ");
            /* phone user icons */
            sql.append("user_icon text, ");
            /* 软件版本号 */
            sql.append("app_ver text ");
            sql.append(");");
            db.execSQL("create table phone" + sql.toString());
        }
        
        /**
         * Sound entries keyed by sound_id. Because that column is declared integer primary key, it
         * aliases SQLite's rowid and is assigned automatically when inserted as null.
         */
        private void createSoundsTable(SQLiteDatabase db) {
        	StringBuilder sql;
        	sql = new StringBuilder();
        	sql.append(" (");
            sql.append("_id integer , ");
            /* 声音编号 */
            sql.append("sound_id integer primary key , ");
            /* 声音名称 */
            sql.append("sound_name text, ");
            /* 声音格式 */
            sql.append("sound_format text, ");
            /* 声音文件路径 */
            sql.append("sound_path text, ");
            /* 随机播放语音列表 */
            sql.append("sound_random integer ");
            sql.append(");");
            db.execSQL("create table sounds" + sql.toString());
        }

        /**
         * Raw error counts per device and start time. mac_id and start_time are both not null and
         * keyed, so a row missing either is rejected. Each direction has a total plus _slean and
         * _glean columns, which the column comments split into smaller and larger angles.
         */
        private void createRawDataTable(SQLiteDatabase db) {
        	StringBuilder sql;
        	sql = new StringBuilder();
        	sql.append(" (");
            // The int type name gets the same integer affinity as integer does in the other
            // tables.
            sql.append("_id integer, ");
            /* 设备的MacID */
            sql.append("mac_id text not null, ");
            /* 所有错误数据记录的时间 */
            sql.append("start_time int not null, ");
            /* 所有错误数据的数量，针对活动状态的向前偏移 */
            sql.append("err_f_lean_qty int, ");
            /* 所有错误数据的数量，针对活动状态的向前偏移,角度比较小*/
            sql.append("err_f_slean_qty int, ");
            /* 所有错误数据的数量，针对活动状态的向前偏移,角度比较大*/
            sql.append("err_f_glean_qty int, ");
            /* 所有错误数据的数量，针对活动状态的向后偏移 */
            sql.append("err_b_lean_qty int, ");
            /* 所有错误数据的数量，针对活动状态的向后偏移,角度比较小 */
            sql.append("err_b_slean_qty int, ");
            /* 所有错误数据的数量，针对活动状态的向后偏移,角度比较大 */
            sql.append("err_b_glean_qty int, ");
            /* 所有错误数据的数量，针对活动状态的左侧倾斜 */
            sql.append("err_l_lean_qty int, ");
            /* 所有错误数据的数量，针对活动状态的左侧倾斜,角度比较小 */
            sql.append("err_l_slean_qty int, ");
            /* 所有错误数据的数量，针对活动状态的左侧倾斜,角度比较大 */
            sql.append("err_l_glean_qty int, ");
            /* 所有错误数据的数量，针对活动状态的右侧倾斜 */
            sql.append("err_r_lean_qty int, ");
            /* 所有错误数据的数量，针对活动状态的右侧倾斜,角度比较小 */
            sql.append("err_r_slean_qty int, ");
            /* 所有错误数据的数量，针对活动状态的右侧倾斜,角度比较大 */
            sql.append("err_r_glean_qty int, ");
            /* 最后一条静默状态的静默原因 */
            sql.append("last_err int, ");
            /* 总的无错误使用时间 */
            sql.append("correct_qty int, ");
            /* 该状态的持续时间 */
            sql.append("durable_time int, ");
            /*设置主键*/
            sql.append("constraint PK_raw primary key ("
                    + "mac_id" + " , " + "start_time" + ")");
            sql.append(");");
            // Defined last in the class but created second in onCreate's order.
            db.execSQL("create table raw" + sql.toString());
        }
        
    }
    
    
}
