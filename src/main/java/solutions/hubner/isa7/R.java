package solutions.hubner.isa7;

public final class R {
    private R() {

    }

    public static final class array {
        private array() {
        }

        public static int password_qualities = 0x7f030000;
    }

    public static final class color {
        private color() {
        }

        public static int colorAccent = 0x7f060033;

        public static int colorDark = 0x7f060034;
        public static int colorOFF = 0x7f060035;
        public static int colorON = 0x7f060036;

        public static int colorPrimary = 0x7f060037;
        public static int colorPrimaryDark = 0x7f060038;
        public static int colorTrans = 0x7f060039;

        public static int colorUnselected = 0x7f06003a;
        public static int colorWARN = 0x7f06003b;
        public static int colorWhite = 0x7f06003c;
    }

    public static final class dimen {
        private dimen() {
        }

        public static int activity_horizontal_margin = 0x7f070051;
        public static int activity_vertical_margin = 0x7f070052;
        public static int fab_margin = 0x7f070095;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int btn1 = 0x7f08007a;
        public static int btn2 = 0x7f08007b;
        public static int btn3 = 0x7f08007c;
        public static int btn4 = 0x7f08007d;
        public static int btn5 = 0x7f08007e;
        public static int btn6 = 0x7f08007f;
        public static int btn_call = 0x7f080080;
        public static int btn_close = 0x7f080085;
        public static int btn_emergency = 0x7f080086;
        public static int btn_ready = 0x7f08008b;
        public static int btn_resend = 0x7f08008c;
        public static int btn_sendtel = 0x7f08008d;
        public static int btn_start = 0x7f08008e;
        public static int btn_unselected = 0x7f08008f;
        public static int btn_white = 0x7f080090;
        public static int btnblue = 0x7f080091;
        public static int btngreen = 0x7f080092;
        public static int btnred = 0x7f080093;
        public static int btnyellow = 0x7f080094;
        public static int button = 0x7f080095;
        public static int call_img = 0x7f080096;
        public static int cog_img = 0x7f080098;
        public static int emergency_img = 0x7f0800b1;
        public static int gradient = 0x7f0801ad;
        public static int hubnerlogo = 0x7f0801ae;
        public static int ic_baseline_arrow_back_24 = 0x7f0801b1;
        public static int ic_baseline_power_settings_new_24 = 0x7f0801b2;
        public static int ic_baseline_settings_24 = 0x7f0801b3;
        public static int ic_cancel = 0x7f0801ba;
        public static int ic_launch = 0x7f0801bf;
        public static int ic_launcher = 0x7f0801c0;
        public static int ic_launcher_background = 0x7f0801c1;
        public static int ic_launcher_foreground = 0x7f0801c2;
        public static int ico = 0x7f0801ce;
        public static int isa7logoneg = 0x7f0801d0;
        public static int isa_notif = 0x7f0801d1;
        public static int isa_notif_color = 0x7f0801d2;
        public static int logo = 0x7f0801d3;
        public static int maps_activity_sq = 0x7f0801df;
        public static int maps_location = 0x7f0801e0;
        public static int maps_location_sq = 0x7f0801e1;
        public static int pause_img = 0x7f08021f;
        public static int play_img = 0x7f080220;
        public static int ripple_effect = 0x7f080221;
        public static int save_img = 0x7f080222;
        public static int send_img = 0x7f080223;
        public static int start_img = 0x7f080224;
    }

    public static final class id {
        private id() {
        }

        public static int action_settings = 0x7f090086;
        public static int activityImage = 0x7f090089;
        public static int activity_gpsmain = 0x7f09008b;
        public static int activity_splash_loading_screen = 0x7f09008c;
        public static int activity_splash_screen = 0x7f09008d;
        public static int approve_permission_request = 0x7f09009b;

        public static int btnfour = 0x7f0900b3;

        public static int btnone = 0x7f0900b4;
        public static int btnthree = 0x7f0900b5;
        public static int btntwo = 0x7f0900b6;
        public static int buttonsLayout = 0x7f0900b8;
        public static int ccp = 0x7f0900bf;
        public static int deny_permission_request = 0x7f0900ea;
        public static int detailsTextView = 0x7f0900f1;
        public static int hubnerlogo = 0x7f090137;

        public static int imgLogo = 0x7f090141;
        public static int isa7LogoButton = 0x7f09014a;
        public static int loadingLayout = 0x7f09015c;
        public static int locationImage = 0x7f09015e;
        public static int mainMessageTextView = 0x7f090161;
        public static int navgraph = 0x7f0901a0;
        public static int phoneEditText = 0x7f0901d2;
        public static int portEditText = 0x7f0901d4;
        public static int relativeLayout = 0x7f0901df;
        public static int savebtn = 0x7f0901ee;

        public static int serverEditText = 0x7f090204;
        public static int settings_activity = 0x7f090205;
        public static int splashBarLayout = 0x7f090219;
        public static int splashDevelop = 0x7f09021a;
        public static int splashVersion = 0x7f09021b;

        public static int textPort = 0x7f090243;
        public static int textServer = 0x7f090244;
        public static int version = 0x7f09026f;
    }

    public static final class layout {
        private layout() {
        }

        public static int activity_permission_rational = 0x7f0c001c;
        public static int activity_settings = 0x7f0c001d;
        public static int activity_splash_loading_screen = 0x7f0c001e;
        public static int activity_splash_screen = 0x7f0c001f;
        public static int activity_telemetry = 0x7f0c0020;

        public static int location_permission_rational = 0x7f0c003a;
    }

    public static final class menu {
        private menu() {
        }
        public static int menu_main = 0x7f0e0000;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 0x7f0f0000;
        public static int ic_launcher_round = 0x7f0f0001;
    }

    public static final class navigation {
        private navigation() {
        }
        public static int navgraph = 0x7f100000;

    }

    public static final class string {
        private string() {
        }

        public static int action_settings = 0x7f13001b;
        public static int activate_encryption = 0x7f13001c;
        public static int activity_device_admin = 0x7f13001d;
        public static int add_admin_extra_app_text = 0x7f13001e;
        public static int admin_receiver_status = 0x7f13001f;
        public static int admin_receiver_status_disable_warning = 0x7f130020;
        public static int admin_receiver_status_disabled = 0x7f130021;
        public static int admin_receiver_status_enabled = 0x7f130022;
        public static int admin_receiver_status_pw_changed = 0x7f130023;
        public static int admin_receiver_status_pw_failed = 0x7f130024;
        public static int admin_receiver_status_pw_succeeded = 0x7f130025;
        public static int advanced = 0x7f130026;

        public static int app_description = 0x7f13002a;
        public static int app_name = 0x7f13002b;

        public static int callbtntxt = 0x7f13003a;
        public static int camera_disabled = 0x7f13003b;
        public static int camera_enabled = 0x7f13003c;
        public static int cancel = 0x7f13003d;
        public static int channel_description = 0x7f13003e;
        public static int channel_name = 0x7f13003f;

        public static int code = 0x7f130045;

        public static int config = 0x7f130058;
        public static int continue_activity_permission_rational = 0x7f130059;
        public static int continue_location_permission_rational = 0x7f13005a;
        public static int default_web_client_id = 0x7f13005c;
        public static int details_message_activity_permission_rational = 0x7f13005e;
        public static int details_message_location_permission_rational = 0x7f13005f;
        public static int developed = 0x7f130060;
        public static int device_admin = 0x7f130061;
        public static int device_admin_description = 0x7f130062;
        public static int device_capabilities_category = 0x7f130063;
        public static int dialog_message = 0x7f130064;
        public static int dialog_negative = 0x7f130065;
        public static int dialog_positive = 0x7f130066;
        public static int dialog_title = 0x7f130067;
        public static int digits = 0x7f130068;
        public static int disable_camera = 0x7f130069;
        public static int disable_keyguard_notifications = 0x7f13006a;
        public static int disable_keyguard_secure_camera = 0x7f13006b;
        public static int disable_keyguard_trust_agents = 0x7f13006c;
        public static int disable_keyguard_unredacted_notifications = 0x7f13006d;
        public static int disable_keyguard_widgets = 0x7f13006e;

        public static int emergencybtntxt = 0x7f130070;
        public static int enable_admin = 0x7f130071;
        public static int encryption_category = 0x7f130072;
        public static int encryption_not_supported = 0x7f130073;
        public static int encryption_not_supported_ok = 0x7f130074;
        public static int encryption_status_activating = 0x7f130075;
        public static int encryption_status_active = 0x7f130076;
        public static int encryption_status_inactive = 0x7f130077;
        public static int encryption_status_unknown = 0x7f130078;
        public static int encryption_status_unsupported = 0x7f130079;

        public static int errormsg = 0x7f13007c;
        public static int expiration_status_future = 0x7f13007d;
        public static int expiration_status_none = 0x7f13007e;
        public static int expiration_status_past = 0x7f13007f;

        public static int first_fragment_label = 0x7f130087;

        public static int gcm_defaultSenderId = 0x7f130088;
        public static int google_api_key = 0x7f130089;
        public static int google_app_id = 0x7f13008a;
        public static int google_crash_reporting_api_key = 0x7f13008b;
        public static int google_storage_bucket = 0x7f13008c;
        public static int gps_disabled = 0x7f13008d;
        public static int gpsmsgOFF = 0x7f13008e;
        public static int gpsmsgON = 0x7f13008f;

        public static int header_encryption = 0x7f130090;
        public static int header_expiration = 0x7f130091;
        public static int header_general = 0x7f130092;
        public static int header_lock_wipe = 0x7f130093;
        public static int header_quality = 0x7f130094;
        public static int hubnerlogo = 0x7f130096;
        public static int keyguard_secure_camera_disabled = 0x7f130099;
        public static int keyguard_secure_camera_enabled = 0x7f13009a;
        public static int keyguard_secure_notifications_disabled = 0x7f13009b;
        public static int keyguard_secure_notifications_enabled = 0x7f13009c;
        public static int keyguard_trust_agents_disabled = 0x7f13009d;
        public static int keyguard_trust_agents_enabled = 0x7f13009e;
        public static int keyguard_unredacted_notifications_disabled = 0x7f13009f;
        public static int keyguard_unredacted_notifications_enabled = 0x7f1300a0;
        public static int keyguard_widgets_disabled = 0x7f1300a1;
        public static int keyguard_widgets_enabled = 0x7f1300a2;
        public static int labelid = 0x7f1300a3;
        public static int launch_activity = 0x7f1300a4;
        public static int location_unknown = 0x7f1300a5;
        public static int location_updated = 0x7f1300a6;
        public static int location_updates_label = 0x7f1300a7;
        public static int lock_screen = 0x7f1300a8;
        public static int lock_wipe_category = 0x7f1300a9;

        public static int main_message_activity_permission_rational = 0x7f1300ba;
        public static int main_message_location_permission_rational = 0x7f1300bb;
        public static int maximum_lock_time = 0x7f1300d2;
        public static int maximum_password_fails = 0x7f1300d3;
        public static int monkey_encryption = 0x7f1300d4;
        public static int monkey_lock_screen = 0x7f1300d5;
        public static int monkey_ok = 0x7f1300d6;
        public static int monkey_reset_password = 0x7f1300d7;
        public static int monkey_wipe_data = 0x7f1300d8;
        public static int msg_token_fmt = 0x7f1300d9;

        public static int next = 0x7f13011a;
        public static int no_thanks_activity_permission_rational = 0x7f13011c;
        public static int no_thanks_location_permission_rational = 0x7f13011d;
        public static int number_format_warning = 0x7f13011e;

        public static int ok = 0x7f13011f;
        public static int password_controls_category = 0x7f130120;
        public static int password_expiration_category = 0x7f130121;
        public static int password_expiration_status = 0x7f130122;
        public static int password_expiration_timeout = 0x7f130123;
        public static int password_history_depth = 0x7f130124;
        public static int password_insufficient = 0x7f130125;
        public static int password_minimum_length = 0x7f130126;
        public static int password_minimum_letters = 0x7f130127;
        public static int password_minimum_lower_case = 0x7f130128;
        public static int password_minimum_non_letter = 0x7f130129;
        public static int password_minimum_numeric = 0x7f13012a;
        public static int password_minimum_symbols = 0x7f13012b;
        public static int password_minimum_upper_case = 0x7f13012c;
        public static int password_quality = 0x7f13012d;
        public static int password_quality_category = 0x7f13012e;
        public static int password_sufficient = 0x7f13012f;
        public static int pausebtntxt = 0x7f130135;
        public static int pausing = 0x7f130136;
        public static int permission_denied_explanation = 0x7f130137;
        public static int permission_rationale = 0x7f130138;
        public static int phone = 0x7f130139;
        public static int playbtntxt = 0x7f13013a;
        public static int previous = 0x7f13013b;
        public static int progressText = 0x7f13013c;
        public static int project_id = 0x7f13013d;

        public static int ready = 0x7f13013e;
        public static int remove_location_updates = 0x7f13013f;
        public static int request_exception = 0x7f130140;
        public static int request_location_updates = 0x7f130141;
        public static int require_encryption = 0x7f130142;
        public static int reset_password_ok = 0x7f130143;
        public static int reset_password_warning = 0x7f130144;

        public static int save = 0x7f130145;
        public static int second_fragment_label = 0x7f13014b;
        public static int sendcode = 0x7f13014d;
        public static int server = 0x7f13014e;
        public static int set_password_api = 0x7f13014f;
        public static int set_password_api_dialog = 0x7f130150;
        public static int set_password_user = 0x7f130151;
        public static int set_trust_agent_component_name = 0x7f130152;
        public static int set_trust_agent_feature_list = 0x7f130153;
        public static int settings = 0x7f130154;
        public static int ssl = 0x7f130157;
        public static int start_button = 0x7f130158;
        public static int startbtntxt = 0x7f130159;

        public static int status_days_hours_minutes = 0x7f13015b;
        public static int status_device_encryption = 0x7f13015c;
        public static int status_local_global = 0x7f13015d;
        public static int stopbtntxt = 0x7f13015e;

        public static int time = 0x7f13015f;
        public static int title_activity_splash_screen = 0x7f130160;
        public static int trust_agent_category = 0x7f130161;
        public static int txt1 = 0x7f130162;
        public static int txt2 = 0x7f130163;
        public static int txt3 = 0x7f130164;
        public static int txt4 = 0x7f130165;

        public static int user = 0x7f130166;

        public static int wipe_all_data = 0x7f130167;
        public static int wipe_all_data_summary = 0x7f130168;
        public static int wipe_data = 0x7f130169;
        public static int wipe_data_summary = 0x7f13016a;
        public static int wipe_warning_first = 0x7f13016b;
        public static int wipe_warning_first_no = 0x7f13016c;
        public static int wipe_warning_first_ok = 0x7f13016d;
        public static int wipe_warning_second = 0x7f13016e;
        public static int wipe_warning_second_full = 0x7f13016f;
        public static int wipe_warning_second_no = 0x7f130170;
        public static int wipe_warning_second_ok = 0x7f130171;
    }

    public static final class style {
        private style() {
        }

        public static int AppTheme = 0x7f14000b;
        public static int AppTheme_AppBarOverlay = 0x7f14000c;
        public static int AppTheme_NoActionBar = 0x7f14000d;

        public static int AppTheme_PopupOverlay = 0x7f14000e;
    }

    public static final class xml {
        private xml() {
        }

        public static int device_admin = 0x7f160000;
        public static int device_admin_encryption = 0x7f160001;

        public static int device_admin_expiration = 0x7f160002;


        public static int device_admin_general = 0x7f160003;

        public static int device_admin_headers = 0x7f160004;

        public static int device_admin_lock_wipe = 0x7f160005;


        public static int device_admin_quality = 0x7f160006;
    }
}
