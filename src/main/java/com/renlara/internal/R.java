package com.renlara.internal;

public final class R {
    private R() {}
    public static final class array {
        private array() {}
        public static int zone_array = 2131820544;
    }
    public static final class id {
        private id() {}
        public static int Init = 2131231194;
        public static int QuitRoom = 2131231195;
        public static int btnAutoLogin = 2131231205;
        public static int btnCancel = 2131231206;
        public static int btnCenter = 2131231207;
        public static int btnCopy = 2131231208;
        public static int btnCreateRole = 2131231209;
        public static int btnCustomerService = 2131231210;
        public static int btnEnterGame = 2131231211;
        public static int btnEnterZone = 2131231212;
        public static int btnHorizontal = 2131231213;
        public static int btnIMPlugin = 2131231214;
        public static int btnInit = 2131231215;
        public static int btnLogout = 2131231216;
        public static int btnMockCode = 2131231217;
        public static int btnPay = 2131231218;
        public static int btnPushPlugin = 2131231219;
        public static int btnRegisterPush = 2131231220;
        public static int btnRoad7Login = 2131231221;
        public static int btnSharePlugin = 2131231222;
        public static int btnSwitch = 2131231223;
        public static int btnTalkPlugin = 2131231224;
        public static int btnTrackEvent = 2131231225;
        public static int btnVertical = 2131231226;
        public static int btnVisitorLogin = 2131231227;
        public static int btn_1024 = 2131231228;
        public static int btn_1040 = 2131231229;
        public static int btn_1042 = 2131231230;
        public static int btn_1065 = 2131231231;
        public static int btn_9999 = 2131231232;
        public static int btn_init = 2131231238;
        public static int btn_join_chat = 2131231239;
        public static int btn_login = 2131231240;
        public static int btn_show = 2131231247;
        public static int btn_start_record = 2131231248;
        public static int btn_stop_record = 2131231249;
        public static int chat_room_edittext = 2131231262;
        public static int checkAutoInit = 2131231263;
        public static int checkAutoLogin = 2131231264;
        public static int container = 2131231267;
        public static int etName = 2131231278;
        public static int et_code = 2131231279;
        public static int et_event_name = 2131231280;
        public static int et_level = 2131231281;
        public static int et_product_id = 2131231282;
        public static int gv_product = 2131231294;
        public static int imgClose = 2131231303;
        public static int item_product_logo = 2131231307;
        public static int item_product_name = 2131231308;
        public static int layoutRole = 2131231311;
        public static int layoutZone = 2131231312;
        public static int normalRoom = 2131231327;
        public static int play_audio_btn = 2131231345;
        public static int roomID = 2131231354;
        public static int roomIDTag = 2131231355;
        public static int rootLayout = 2131231356;
        public static int scrollViewFunction = 2131231360;
        public static int scrollViewLog = 2131231361;
        public static int share_link = 2131231369;
        public static int share_pic = 2131231370;
        public static int spinnerProfession = 2131231371;
        public static int spinnerRole = 2131231372;
        public static int spinnerZone = 2131231373;
        public static int testPay = 2131231376;
        public static int tvLog = 2131231378;
        public static int tvPushId = 2131231379;
        public static int tv_back = 2131231385;
        public static int tv_debug_info = 2131231389;
        public static int tv_tips = 2131231402;
        public static int unInit = 2131231429;
        public static int userID = 2131231431;
        public static int userIDTag = 2131231432;
        public static int user_id_et = 2131231433;
    }
    public static final class layout {
        private layout() {}
        public static int cg_test_activity = 2131427543;
        public static int cg_test_dialog_create_order = 2131427544;
        public static int cg_test_dialog_create_role = 2131427545;
        public static int cg_test_dialog_event = 2131427546;
        public static int cg_test_dialog_im = 2131427547;
        public static int cg_test_dialog_mock_code = 2131427548;
        public static int cg_test_dialog_push = 2131427549;
        public static int cg_test_dialog_share = 2131427550;
        public static int cg_test_dialog_talk = 2131427551;
        public static int cg_test_fragment_game = 2131427552;
        public static int cg_test_fragment_init = 2131427553;
        public static int cg_test_fragment_login = 2131427554;
        public static int cg_test_fragment_orientation = 2131427555;
        public static int cg_test_fragment_zone_and_role = 2131427556;
        public static int cg_test_grid_item = 2131427557;
        public static int cg_test_spinner_item = 2131427558;
    }

    public static final class string {
        private string() {}
        public static int app_name = 2131689618;
        public static int umcsdk_clause = 2131690018;
    }
}
