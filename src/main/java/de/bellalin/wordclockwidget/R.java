package de.bellalin.wordclockwidget;

public final class R {

    public static final class array {
        public static int alarm_on_click_text = 2130903040;
        public static int alarm_on_click_value = 2130903041;
        public static int de_variant1_text = 2130903042;
        public static int de_variant1_value = 2130903043;
        public static int de_variant2_text = 2130903044;
        public static int de_variant2_value = 2130903045;
        public static int de_variant3_text = 2130903046;
        public static int de_variant3_value = 2130903047;
        public static int de_variant4_text = 2130903048;
        public static int de_variant4_value = 2130903049;
        public static int de_variant5_text = 2130903050;
        public static int de_variant5_value = 2130903051;
        public static int de_variant6_text = 2130903052;
        public static int de_variant6_value = 2130903053;
        public static int en_variant1_text = 2130903054;
        public static int en_variant1_value = 2130903055;
        public static int en_variant2_text = 2130903056;
        public static int en_variant2_value = 2130903057;
        public static int en_variant3_text = 2130903058;
        public static int en_variant3_value = 2130903059;
        public static int fontScaling_text = 2130903060;
        public static int fontScaling_value = 2130903061;
        public static int language_text = 2130903062;
        public static int language_value = 2130903063;
        public static int nl_variant1_text = 2130903064;
        public static int nl_variant1_value = 2130903065;
        public static int showminutes_text = 2130903066;
        public static int showminutes_value = 2130903067;

        private array() {
        }
    }

    public static final class attr {
        public static int text = 2130969715;
        public static int title = 2130969807;
        public static int url = 2130969859;

        private attr() {
        }
    }

    public static final class bool {
        public static int portrait = 2131034116;

        private bool() {
        }
    }

    public static final class dimen {
        public static int activity_horizontal_margin = 2131165265;
        public static int activity_vertical_margin = 2131165266;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int ic_access_alarms_black_18dp = 2131230855;
        public static int ic_android_black_18dp = 2131230856;
        public static int ic_bug_report_black_18dp = 2131230859;
        public static int ic_color_lens_black_18dp = 2131230862;
        public static int ic_favorite_black_18dp = 2131230863;
        public static int ic_format_size_24px = 2131230864;
        public static int ic_language_black_18dp = 2131230866;
        public static int ic_law = 2131230867;
        public static int ic_perm_device_information_black_18dp = 2131230875;
        public static int ic_policy = 2131230876;
        public static int ic_schedule_black_18dp = 2131230877;
        public static int icon = 2131230879;
        public static int widget_preview = 2131230956;

        private drawable() {
        }
    }

    public static final class id {
        public static int action_settings = 2131296323;
        public static int btnOk = 2131296357;
        public static int color_picker_view = 2131296382;
        public static int container = 2131296386;
        public static int debugRegister = 2131296400;
        public static int debugUpdated = 2131296401;
        public static int hex_val = 2131296472;
        public static int logcatTextView = 2131296507;
        public static int new_color_panel = 2131296579;
        public static int old_color_panel = 2131296589;
        public static int permissionText = 2131296620;
        public static int permissionYes = 2131296621;
        public static int text = 2131296724;
        public static int text_hex_wrapper = 2131296731;
        public static int title = 2131296743;
        public static int widgetBox1 = 2131296774;
        public static int widgetBox2 = 2131296775;
        public static int widgetBox3 = 2131296776;
        public static int widgetBox4 = 2131296777;
        public static int widgetCellText = 2131296778;
        public static int widgetDebug = 2131296779;
        public static int widgetRow = 2131296780;
        public static int widgetTableLand = 2131296781;
        public static int widgetTablePort = 2131296782;

        private id() {
        }
    }

    public static final class integer {
        public static int grid_cols = 2131361800;
        public static int grid_rows = 2131361801;

        private integer() {
        }
    }

    public static final class layout {
        public static int app = 2131492892;
        public static int cell = 2131492893;
        public static int configuration = 2131492896;
        public static int dialog_color_picker = 2131492913;
        public static int logcat = 2131492916;
        public static int main = 2131492922;
        public static int preference_license = 2131492984;
        public static int preferences = 2131492993;
        public static int row = 2131492994;
        public static int word_clock_requirements_dialog = 2131492999;

        private layout() {
        }
    }

    public static final class menu {
        public static int word_clock_preferences = 2131623936;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131689472;
        public static int ic_launcher_foreground = 2131689473;
        public static int ic_launcher_round = 2131689474;

        private mipmap() {
        }
    }

    public static final class string {
        public static int action_settings = 2131820571;
        public static int activate_debug = 2131820572;
        public static int alarm_app = 2131820573;
        public static int alarm_app_summary = 2131820574;
        public static int alarm_on_click = 2131820575;
        public static int alarm_on_click_summary = 2131820576;
        public static int app_name = 2131820578;
        public static int bgcolor_summary = 2131820580;
        public static int bgcolor_title = 2131820581;
        public static int color_off_summary = 2131820592;
        public static int color_off_title = 2131820593;
        public static int color_on_summary = 2131820594;
        public static int color_on_title = 2131820595;
        public static int credits = 2131820597;
        public static int credits_title = 2131820598;
        public static int credits_url = 2131820599;
        public static int daydream_name = 2131820600;
        public static int default_char = 2131820601;
        public static int dialog_color_picker = 2131820602;
        public static int fontScaling_summary = 2131820609;
        public static int fontScaling_title = 2131820610;
        public static int intro_1_text = 2131820613;
        public static int intro_1_title = 2131820614;
        public static int intro_2_text = 2131820615;
        public static int intro_2_title = 2131820616;
        public static int intro_3_text = 2131820617;
        public static int intro_3_title = 2131820618;
        public static int language_summary = 2131820620;
        public static int language_title = 2131820621;
        public static int license_1_text = 2131820622;
        public static int license_1_title = 2131820623;
        public static int license_1_url = 2131820624;
        public static int license_2_text = 2131820625;
        public static int license_2_title = 2131820626;
        public static int license_2_url = 2131820627;
        public static int license_3_text = 2131820628;
        public static int license_3_title = 2131820629;
        public static int license_3_url = 2131820630;
        public static int license_apache_text = 2131820631;
        public static int license_apache_title = 2131820632;
        public static int license_apache_url = 2131820633;
        public static int permission_ok = 2131820740;
        public static int permission_text = 2131820741;
        public static int permission_title = 2131820742;
        public static int prefs_alarm = 2131820744;
        public static int prefs_appearance = 2131820745;
        public static int prefs_behaviour = 2131820746;
        public static int prefs_credits = 2131820747;
        public static int prefs_debug = 2131820748;
        public static int prefs_intro = 2131820749;
        public static int prefs_language = 2131820750;
        public static int prefs_licenses = 2131820751;
        public static int prefs_privacy = 2131820752;
        public static int prefs_summ_alarm = 2131820753;
        public static int prefs_summ_appearance = 2131820754;
        public static int prefs_summ_behaviour = 2131820755;
        public static int prefs_summ_debug = 2131820756;
        public static int prefs_summ_intro = 2131820757;
        public static int prefs_summ_language = 2131820758;
        public static int prefs_summ_licenses = 2131820759;
        public static int prefs_summ_privacy = 2131820760;
        public static int prefs_summ_wallpaper = 2131820761;
        public static int prefs_wallpaper = 2131820762;
        public static int press_color_to_apply = 2131820763;
        public static int reset_summary = 2131820764;
        public static int reset_title = 2131820765;
        public static int showminute_summary = 2131820770;
        public static int showminute_title = 2131820771;
        public static int title_activity_word_clock_preferences = 2131820776;
        public static int wallpaper_description = 2131820779;
        public static int wallpaper_height1 = 2131820780;
        public static int wallpaper_height2 = 2131820781;
        public static int wallpaper_text = 2131820782;
        public static int wallpaper_title = 2131820783;
        public static int wallpaper_top1 = 2131820784;
        public static int wallpaper_top2 = 2131820785;
        public static int wallpaper_width1 = 2131820786;
        public static int wallpaper_width2 = 2131820787;
        public static int widget_name = 2131820788;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131886091;
        public static int CharStyle = 2131886372;
        public static int CustomDialog = 2131886373;
        public static int MyActionBar = 2131886394;
        public static int Theme_AppWidget_MyWidgetTheme = 2131886661;

        private style() {
        }
    }

    public static final class styleable {
        public static int[] LicensePreference = {2130969715, 2130969807, 2130969859};
        public static int LicensePreference_text = 0;
        public static int LicensePreference_title = 1;
        public static int LicensePreference_url = 2;

        private styleable() {
        }
    }

    public static final class xml {
        public static int preference = 2132017152;
        public static int preference_frag_alarm = 2132017153;
        public static int preference_frag_appearance = 2132017154;
        public static int preference_frag_behaviour_de = 2132017155;
        public static int preference_frag_behaviour_en = 2132017156;
        public static int preference_frag_behaviour_nl = 2132017157;
        public static int preference_frag_credits = 2132017158;
        public static int preference_frag_debug = 2132017159;
        public static int preference_frag_intro = 2132017160;
        public static int preference_frag_licenses = 2132017161;
        public static int preference_frag_wallpaper = 2132017162;
        public static int preferences_intro = 2132017163;
        public static int wallpaper = 2132017164;
        public static int word_clock_widget_provider_2x2 = 2132017165;
        public static int word_clock_widget_provider_3x3 = 2132017166;
        public static int word_clock_widget_provider_4x4 = 2132017167;

        private xml() {
        }
    }

    private R() {
    }
}
