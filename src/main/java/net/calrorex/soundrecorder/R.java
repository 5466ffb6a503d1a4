package net.calrorex.soundrecorder;

/**
 * 这是一个资源的引用类。
 * 这个类的源代码是根据自己在资源目录中的实际资源的不同而更改的。
 */

public final class R {
    public static final class drawable {
        public static final int background_number = 0x7f020042;
        public static final int wheel_right = 0x7f0200e2;
        public static final int wheel_left = 0x7f0200e1;
        public static final int stop = 0x7f0200d9;
        public static final int wheel_small_left = 0x7f0200e3;
        public static final int empty_icon = 0x7f020072;
        public static final int tape_bottom = 0x7f0200dd;
        public static final int number_5 = 0x7f0200b0;
        public static final int btn_play = 0x7f020060;
        public static final int record = 0x7f0200cb;
        public static final int number_8 = 0x7f0200b3;
        public static final int background = 0x7f020037;
        public static final int number_7 = 0x7f0200b2;
        public static final int icon_vumeter = 0x7f0200a4;
        public static final int folder = 0x7f020073;
        public static final int btn_delete_pressed = 0x7f020054;
        public static final int ic_launcher_soundrecorder = 0x7f020078;
        public static final int number_0 = 0x7f0200ab;
        public static final int number_3 = 0x7f0200ae;
        public static final int stat_sys_call_record = 0x7f0200d7;
        public static final int play = 0x7f0200be;
        public static final int background_miui = 0x7f020041;
        public static final int number_1 = 0x7f0200ac;
        public static final int btn_record_pressed = 0x7f020065;
        public static final int number_2 = 0x7f0200ad;
        public static final int number_4 = 0x7f0200af;
        public static final int number_9 = 0x7f0200b4;
        public static final int wheel_small_right = 0x7f0200e4;
        public static final int background_key = 0x7f020038;
        public static final int btn_delete_normal = 0x7f020053;
        public static final int number_6 = 0x7f0200b1;
        public static final int btn_pause_pressed = 0x7f02005f;
        public static final int btn_record_normal = 0x7f020064;
        public static final int stat_sys_call_record_full = 0x7f0200d8;
        public static final int btn_play_pressed = 0x7f020062;
        public static final int btn_play_normal = 0x7f020061;
        public static final int btn_pause_normal = 0x7f02005e;
        public static final int tape_top = 0x7f0200de;
        public static final int btn_stop_pressed = 0x7f020068;
        public static final int btn_stop_normal = 0x7f020067;
        public static final int colon = 0x7f02006d;
        public static final int background_vumeter = 0x7f02004b;
        public static final int btn_finish = 0x7f020055;
        public static final int btn_delete_disabled = 0x7f020052;
        public static final int btn_record = 0x7f020063;
        public static final int btn_delete = 0x7f020051;
        public static final int btn_finish_pressed = 0x7f020058;
        public static final int btn_stop = 0x7f020066;
        public static final int btn_new_pressed = 0x7f02005c;
        public static final int btn_pause = 0x7f02005d;
        public static final int btn_finish_disabled = 0x7f020056;
        public static final int btn_finish_normal = 0x7f020057;
        public static final int btn_new = 0x7f020059;
        public static final int btn_new_disabled = 0x7f02005a;
        public static final int btn_new_normal = 0x7f02005b;
        public static final int ic_menu_fm = 0x7f02007c;
        public static final int ic_menu_view_list = 0x7f02007d;
    }

    public static final class layout {
        public static final int main = 0x7f040042;
        public static final int context_menu_header = 0x7f04002c;
        public static final int view_list_menu = 0x7f040060;
    }

    public static final class array {
        public static final int prefEntries_recordType = 0x7f090001;
        public static final int prefValues_recordType = 0x7f090002;
        public static final int vibration_button = 0x7f090006;
        public static final int vibration_center_button = 0x7f090007;
        public static final int vibration_record_play_end = 0x7f090008;
        public static final int vibration_seek_end = 0x7f090009;
    }

    public static final class string {
        public static final int alert_message_delete_record = 0x7f080077;
        public static final int button_ok = 0x7f08007b;
        public static final int default_record_name = 0x7f08007c;
        public static final int app_name = 0x7f080023;
        public static final int audio_db_album_name = 0x7f080078;
        public static final int audio_db_artist_name = 0x7f080079;
        public static final int audio_db_playlist_name = 0x7f08007a;
        public static final int audio_db_title_format = 0x7f08019d;
        public static final int delete_dialog_title = 0x7f08007d;
        public static final int error_app_internal = 0x7f08007e;
        public static final int error_mediadb_new_record = 0x7f08007f;
        public static final int error_sdcard_access = 0x7f080080;
        public static final int insert_sd_card = 0x7f080081;
        public static final int max_length_reached = 0x7f080082;
        public static final int menu_setting = 0x7f080083;
        public static final int menu_view_record_list = 0x7f080084;
        public static final int notification_recording = 0x7f080085;
        public static final int notification_stopped = 0x7f080086;
        public static final int notification_warning = 0x7f080087;
        public static final int open_file_explorer = 0x7f080088;
        public static final int overwrite_dialog_title = 0x7f080089;
        public static final int prefDefault_recordType = 0x7f0801d9;
        public static final int prefDialogTitle_recordType = 0x7f08008a;
        public static final int pref_summary_enable_high_quality = 0x7f08008b;
        public static final int pref_summary_enable_sound_effect = 0x7f08008c;
        public static final int pref_title_enable_high_quality = 0x7f08008d;
        public static final int pref_title_enable_sound_effect = 0x7f08008e;
        public static final int pref_title_record_type = 0x7f08008f;
        public static final int preferences_title = 0x7f080090;
        public static final int recording = 0x7f080091;
        public static final int recording_stopped = 0x7f080092;
        public static final int sd_card_not_available = 0x7f080093;
        public static final int storage_is_full = 0x7f080094;
        public static final int timer_format = 0x7f0801dd;
    }

    public static final class xml {
        public static final int preferences = 0x7f060004;
    }

    public static final class id {
        public static final int recordButton = 0x7f0f0132;
        public static final int menu_fm = 0x7f0f015b;
        public static final int stopButton = 0x7f0f0133;
        public static final int playButton = 0x7f0f0134;
        public static final int starttime = 0x7f0f012d;
        public static final int pauseButton = 0x7f0f0135;
        public static final int file_name = 0x7f0f0124;
        public static final int vumeter_layout = 0x7f0f012b;
        public static final int totaltime = 0x7f0f012f;
        public static final int deleteButton = 0x7f0f0136;
        public static final int finishButton = 0x7f0f0131;
        public static final int newButton = 0x7f0f0130;
        public static final int wheel_right = 0x7f0f0128;
        public static final int wheel_small_left = 0x7f0f0129;
        public static final int wheel_left = 0x7f0f0127;
        public static final int wheel_small_right = 0x7f0f012a;
        public static final int play_seek_bar_layout = 0x7f0f012c;
        public static final int menu_setting = 0x7f0f015c;
        public static final int play_seek_bar = 0x7f0f012e;
        public static final int time_calculator = 0x7f0f0126;
        public static final int context_menu_subtitle = 0x7f0f00de;
        public static final int context_menu_title = 0x7f0f00dd;
    }
}
