package com.ixronix.robi.rbplayer;

public final class R {

    public static final class color {
        public static final int back_ground = 2130771968;
        public static final int list_default = 2130771969;
        public static final int list_select = 2130771970;

        private color() {
        }
    }

    public static final class drawable {
        public static final int ic_launcher = 2130837504;
        public static final int progress_vertical = 2130837505;
        public static final int seek_thumb = 2130837506;
        public static final int seek_thumb_normal = 2130837507;
        public static final int seek_thumb_normal_wide = 2130837508;
        public static final int seek_thumb_pressed = 2130837509;
        public static final int seek_thumb_pressed_wide = 2130837510;
        public static final int seek_thumb_selected = 2130837511;
        public static final int seek_thumb_selected_wide = 2130837512;
        public static final int seek_thumb_wide = 2130837513;

        private drawable() {
        }
    }

    public static final class id {
        public static final int RelativeLayout01 = 2130903040;
        public static final int RobiGroup = 2130903041;
        public static final int buttonCancel = 2130903042;
        public static final int buttonDummy = 2130903043;
        public static final int buttonOK = 2130903044;
        public static final int buttonPlay = 2130903045;
        public static final int buttonStop = 2130903046;
        public static final int buttonStorage = 2130903047;
        public static final int checkBluetooth = 2130903048;
        public static final int checkChair = 2130903049;
        public static final int checkChangeNinshiki = 2130903050;
        public static final int checkFlashAir = 2130903051;
        public static final int checkIndividual = 2130903052;
        public static final int checkKeepScreen = 2130903053;
        public static final int checkNinshikiVoice = 2130903054;
        public static final int checkRandom = 2130903055;
        public static final int checkSyncButton = 2130903056;
        public static final int checkUSB = 2130903057;
        public static final int checkVersion2 = 2130903058;
        public static final int checkVersion3 = 2130903059;
        public static final int checkVersion4 = 2130903060;
        public static final int checkVersion5 = 2130903061;
        public static final int definition = 2130903062;
        public static final int editFolder = 2130903063;
        public static final int help = 2130903064;
        public static final int listView = 2130903065;
        public static final int main_center = 2130903066;
        public static final int method1 = 2130903067;
        public static final int method2 = 2130903068;
        public static final int method3 = 2130903069;
        public static final int methodGroup = 2130903070;
        public static final int param_center = 2130903071;
        public static final int radio1 = 2130903072;
        public static final int radio10 = 2130903073;
        public static final int radio11 = 2130903074;
        public static final int radio12 = 2130903075;
        public static final int radio13 = 2130903076;
        public static final int radio2 = 2130903077;
        public static final int radio3 = 2130903078;
        public static final int radio4 = 2130903079;
        public static final int radio5 = 2130903080;
        public static final int radio6 = 2130903081;
        public static final int radio7 = 2130903082;
        public static final int radio8 = 2130903083;
        public static final int radio9 = 2130903084;
        public static final int radioGroup = 2130903085;
        public static final int radioRobi1 = 2130903086;
        public static final int radioRobi2 = 2130903087;
        public static final int symbol_text = 2130903088;
        public static final int texMothod = 2130903089;
        public static final int textFolder = 2130903090;
        public static final int textName = 2130903091;
        public static final int textTime = 2130903092;
        public static final int textVolume = 2130903093;
        public static final int time1 = 2130903094;
        public static final int time2 = 2130903095;
        public static final int time3 = 2130903096;
        public static final int time4 = 2130903097;
        public static final int time5 = 2130903098;
        public static final int time6 = 2130903099;
        public static final int time7 = 2130903100;
        public static final int timeGroup = 2130903101;
        public static final int volumeBar = 2130903102;
        public static final int webview_id = 2130903103;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_main = 2130968576;
        public static final int activity_param = 2130968577;
        public static final int activity_web_view = 2130968578;
        public static final int list_item = 2130968579;
        public static final int list_row = 2130968580;

        private layout() {
        }
    }

    public static final class menu {
        public static final int activity_main = 2131034112;

        private menu() {
        }
    }

    public static final class string {
        public static final int app_name = 2131099648;
        public static final int cancel = 2131099649;
        public static final int definition = 2131099650;
        public static final int hello_world = 2131099651;
        public static final int menu_settings = 2131099652;
        public static final int ok = 2131099653;
        public static final int text_bluetooth = 2131099654;
        public static final int text_change = 2131099655;
        public static final int text_change_ninshiki = 2131099656;
        public static final int text_execute = 2131099657;
        public static final int text_flashair = 2131099658;
        public static final int text_flashair_w04 = 2131099659;
        public static final int text_folder = 2131099660;
        public static final int text_help = 2131099661;
        public static final int text_individual = 2131099662;
        public static final int text_keep_screen = 2131099663;
        public static final int text_ninshiki_voice = 2131099664;
        public static final int text_param = 2131099665;
        public static final int text_play = 2131099666;
        public static final int text_random = 2131099667;
        public static final int text_robi1 = 2131099668;
        public static final int text_robi2 = 2131099669;
        public static final int text_send = 2131099670;
        public static final int text_send1 = 2131099671;
        public static final int text_send2 = 2131099672;
        public static final int text_sendall = 2131099673;
        public static final int text_sequential = 2131099674;
        public static final int text_stop = 2131099675;
        public static final int text_storage = 2131099676;
        public static final int text_sync_button = 2131099677;
        public static final int text_time = 2131099678;
        public static final int text_version1 = 2131099679;
        public static final int text_version2 = 2131099680;
        public static final int text_version3 = 2131099681;
        public static final int text_version4 = 2131099682;
        public static final int text_version5 = 2131099683;
        public static final int text_volume = 2131099684;
        public static final int title_activity_main = 2131099685;

        private string() {
        }
    }

    public static final class style {
        public static final int AppTheme = 2131165184;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] ProgressBar = {16843039, 16843040, 16843062, 16843063, 16843064, 16843068, 16843071, 16843072};
        public static final int[] SeekBar = {16843074, 16843075};
        public static final int[] Theme = {16842803};
        public static final int ProgressBar_android_max = 2;
        public static final int ProgressBar_android_maxHeight = 1;
        public static final int ProgressBar_android_maxWidth = 0;
        public static final int ProgressBar_android_minHeight = 7;
        public static final int ProgressBar_android_minWidth = 6;
        public static final int ProgressBar_android_progress = 3;
        public static final int ProgressBar_android_progressDrawable = 5;
        public static final int ProgressBar_android_secondaryProgress = 4;
        public static final int SeekBar_android_thumb = 0;
        public static final int SeekBar_android_thumbOffset = 1;
        public static final int Theme_android_disabledAlpha = 0;

        private styleable() {
        }
    }

    private R() {
    }
}
