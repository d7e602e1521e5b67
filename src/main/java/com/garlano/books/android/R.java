package com.garlano.books.android;

public final class R {
    public static final class attr {
        public static final int adSize = 2130771968;
        public static final int adUnitId = 2130771969;
        public static final int cameraBearing = 2130771971;
        public static final int cameraTargetLat = 2130771972;
        public static final int cameraTargetLng = 2130771973;
        public static final int cameraTilt = 2130771974;
        public static final int cameraZoom = 2130771975;
        public static final int mapType = 2130771970;
        public static final int uiCompass = 2130771976;
        public static final int uiRotateGestures = 2130771977;
        public static final int uiScrollGestures = 2130771978;
        public static final int uiTiltGestures = 2130771979;
        public static final int uiZoomControls = 2130771980;
        public static final int uiZoomGestures = 2130771981;
        public static final int useViewLifecycle = 2130771982;
        public static final int zOrderOnTop = 2130771983;
    }

    public static final class color {
        public static final int common_action_bar_splitter = 2131099657;
        public static final int common_signin_btn_dark_text_default = 2131099648;
        public static final int common_signin_btn_dark_text_disabled = 2131099650;
        public static final int common_signin_btn_dark_text_focused = 2131099651;
        public static final int common_signin_btn_dark_text_pressed = 2131099649;
        public static final int common_signin_btn_default_background = 2131099656;
        public static final int common_signin_btn_light_text_default = 2131099652;
        public static final int common_signin_btn_light_text_disabled = 2131099654;
        public static final int common_signin_btn_light_text_focused = 2131099655;
        public static final int common_signin_btn_light_text_pressed = 2131099653;
        public static final int common_signin_btn_text_dark = 2131099658;
        public static final int common_signin_btn_text_light = 2131099659;
    }

    public static final class drawable {
        public static final int common_signin_btn_icon_dark = 2130837504;
        public static final int common_signin_btn_icon_disabled_dark = 2130837505;
        public static final int common_signin_btn_icon_disabled_focus_dark = 2130837506;
        public static final int common_signin_btn_icon_disabled_focus_light = 2130837507;
        public static final int common_signin_btn_icon_disabled_light = 2130837508;
        public static final int common_signin_btn_icon_focus_dark = 2130837509;
        public static final int common_signin_btn_icon_focus_light = 2130837510;
        public static final int common_signin_btn_icon_light = 2130837511;
        public static final int common_signin_btn_icon_normal_dark = 2130837512;
        public static final int common_signin_btn_icon_normal_light = 2130837513;
        public static final int common_signin_btn_icon_pressed_dark = 2130837514;
        public static final int common_signin_btn_icon_pressed_light = 2130837515;
        public static final int common_signin_btn_text_dark = 2130837516;
        public static final int common_signin_btn_text_disabled_dark = 2130837517;
        public static final int common_signin_btn_text_disabled_focus_dark = 2130837518;
        public static final int common_signin_btn_text_disabled_focus_light = 2130837519;
        public static final int common_signin_btn_text_disabled_light = 2130837520;
        public static final int common_signin_btn_text_focus_dark = 2130837521;
        public static final int common_signin_btn_text_focus_light = 2130837522;
        public static final int common_signin_btn_text_light = 2130837523;
        public static final int common_signin_btn_text_normal_dark = 2130837524;
        public static final int common_signin_btn_text_normal_light = 2130837525;
        public static final int common_signin_btn_text_pressed_dark = 2130837526;
        public static final int common_signin_btn_text_pressed_light = 2130837527;
        public static final int ic_launcher = 2130837528;
        public static final int ic_plusone_medium_off_client = 2130837529;
        public static final int ic_plusone_small_off_client = 2130837530;
        public static final int ic_plusone_standard_off_client = 2130837531;
        public static final int ic_plusone_tall_off_client = 2130837532;
        public static final int notify_panel_notification_icon_bg = 2130837533;
    }

    public static final class id {
        public static final int appIcon = 2131230743;
        public static final int approveCellular = 2131230735;
        public static final int buttonRow = 2131230738;
        public static final int cancelButton = 2131230734;
        public static final int description = 2131230749;
        public static final int downloadArea = 2131230725;
        public static final int downloaderDashboard = 2131230727;
        public static final int hybrid = 2131230720;
        public static final int none = 2131230721;
        public static final int normal = 2131230722;
        public static final int notificationLayout = 2131230742;
        public static final int pauseButton = 2131230733;
        public static final int progressAsFraction = 2131230728;
        public static final int progressAsPercentage = 2131230729;
        public static final int progressAverageSpeed = 2131230731;
        public static final int progressBar = 2131230730;
        public static final int progressTimeRemaining = 2131230732;
        public static final int progress_bar = 2131230748;
        public static final int progress_bar_frame = 2131230747;
        public static final int progress_text = 2131230744;
        public static final int resumeOverCellular = 2131230739;
        public static final int satellite = 2131230723;
        public static final int statusText = 2131230726;
        public static final int terrain = 2131230724;
        public static final int textPausedParagraph1 = 2131230736;
        public static final int textPausedParagraph2 = 2131230737;
        public static final int time_remaining = 2131230746;
        public static final int title = 2131230745;
        public static final int unzipArea = 2131230741;
        public static final int wifiSettingsButton = 2131230740;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131165184;
    }

    public static final class layout {
        public static final int load_expansion = 2130903040;
        public static final int status_bar_ongoing_event_progress_bar = 2130903041;
    }

    public static final class string {
        public static final int app_name = 2130968576;
        public static final int auth_client_needs_enabling_title = 2130968598;
        public static final int auth_client_needs_installation_title = 2130968599;
        public static final int auth_client_needs_update_title = 2130968600;
        public static final int auth_client_play_services_err_notification_msg = 2130968601;
        public static final int auth_client_requested_by_msg = 2130968602;
        public static final int auth_client_using_bad_version_title = 2130968597;
        public static final int com_crashlytics_android_build_id = 2130968626;
        public static final int common_google_play_services_enable_button = 2130968583;
        public static final int common_google_play_services_enable_text = 2130968582;
        public static final int common_google_play_services_enable_title = 2130968581;
        public static final int common_google_play_services_install_button = 2130968580;
        public static final int common_google_play_services_install_text_phone = 2130968578;
        public static final int common_google_play_services_install_text_tablet = 2130968579;
        public static final int common_google_play_services_install_title = 2130968577;
        public static final int common_google_play_services_invalid_account_text = 2130968589;
        public static final int common_google_play_services_invalid_account_title = 2130968588;
        public static final int common_google_play_services_network_error_text = 2130968587;
        public static final int common_google_play_services_network_error_title = 2130968586;
        public static final int common_google_play_services_unknown_issue = 2130968590;
        public static final int common_google_play_services_unsupported_date_text = 2130968593;
        public static final int common_google_play_services_unsupported_text = 2130968592;
        public static final int common_google_play_services_unsupported_title = 2130968591;
        public static final int common_google_play_services_update_button = 2130968594;
        public static final int common_google_play_services_update_text = 2130968585;
        public static final int common_google_play_services_update_title = 2130968584;
        public static final int common_signin_button_text = 2130968595;
        public static final int common_signin_button_text_long = 2130968596;
        public static final int notification_download_complete = 2130968603;
        public static final int notification_download_failed = 2130968604;
        public static final int state_completed = 2130968610;
        public static final int state_connecting = 2130968608;
        public static final int state_downloading = 2130968609;
        public static final int state_failed = 2130968622;
        public static final int state_failed_cancelled = 2130968621;
        public static final int state_failed_fetching_url = 2130968619;
        public static final int state_failed_sdcard_full = 2130968620;
        public static final int state_failed_unlicensed = 2130968618;
        public static final int state_fetching_url = 2130968607;
        public static final int state_idle = 2130968606;
        public static final int state_paused_by_request = 2130968613;
        public static final int state_paused_network_setup_failure = 2130968612;
        public static final int state_paused_network_unavailable = 2130968611;
        public static final int state_paused_roaming = 2130968616;
        public static final int state_paused_sdcard_unavailable = 2130968617;
        public static final int state_paused_wifi_disabled = 2130968615;
        public static final int state_paused_wifi_unavailable = 2130968614;
        public static final int state_unknown = 2130968605;
        public static final int text_button_cancel = 2130968636;
        public static final int text_button_cancel_verify = 2130968637;
        public static final int text_button_resume_cellular = 2130968629;
        public static final int text_button_wifi_settings = 2130968630;
        public static final int text_paused_cellular = 2130968627;
        public static final int text_paused_cellular_2 = 2130968628;
        public static final int text_validation_complete = 2130968632;
        public static final int text_validation_failed = 2130968633;
        public static final int text_verifying_download = 2130968631;

        public static final int kilobytes_per_second = 2130968623;
        public static final int text_button_pause = 2130968634;
        public static final int text_button_resume = 2130968635;
        public static final int time_remaining = 2130968624;
        public static final int time_remaining_notification = 2130968625;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131034112;
        public static final int AppTheme = 2131034113;
        public static final int ButtonBackground = 2131034117;
        public static final int NotificationText = 2131034114;
        public static final int NotificationTextSecondary = 2131034118;
        public static final int NotificationTextShadow = 2131034115;
        public static final int NotificationTitle = 2131034116;
    }

    public static final class styleable {
        public static final int[] AdsAttrs = {2130771968, 2130771969};
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adUnitId = 1;
        public static final int[] MapAttrs = {2130771970, 2130771971, 2130771972, 2130771973, 2130771974, 2130771975, 2130771976, 2130771977, 2130771978, 2130771979, 2130771980, 2130771981, 2130771982, 2130771983};
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraTargetLat = 2;
        public static final int MapAttrs_cameraTargetLng = 3;
        public static final int MapAttrs_cameraTilt = 4;
        public static final int MapAttrs_cameraZoom = 5;
        public static final int MapAttrs_mapType = 0;
        public static final int MapAttrs_uiCompass = 6;
        public static final int MapAttrs_uiRotateGestures = 7;
        public static final int MapAttrs_uiScrollGestures = 8;
        public static final int MapAttrs_uiTiltGestures = 9;
        public static final int MapAttrs_uiZoomControls = 10;
        public static final int MapAttrs_uiZoomGestures = 11;
        public static final int MapAttrs_useViewLifecycle = 12;
        public static final int MapAttrs_zOrderOnTop = 13;
    }

}
