package com.brilabex.identification;

public final class R {
    public static final class attr {
        public static final int buttonSize = 2130903111;
        public static final int circleCrop = 2130903118;
        public static final int colorScheme = 2130903135;
        public static final int imageAspectRatio = 2130903210;
        public static final int imageAspectRatioAdjust = 2130903211;
        public static final int scopeUris = 2130903285;
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark = 2131034154;
        public static final int common_google_signin_btn_text_dark_default = 2131034155;
        public static final int common_google_signin_btn_text_dark_disabled = 2131034156;
        public static final int common_google_signin_btn_text_dark_focused = 2131034157;
        public static final int common_google_signin_btn_text_dark_pressed = 2131034158;
        public static final int common_google_signin_btn_text_light = 2131034159;
        public static final int common_google_signin_btn_text_light_default = 2131034160;
        public static final int common_google_signin_btn_text_light_disabled = 2131034161;
        public static final int common_google_signin_btn_text_light_focused = 2131034162;
        public static final int common_google_signin_btn_text_light_pressed = 2131034163;
        public static final int common_google_signin_btn_tint = 2131034164;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2131165277;
        public static final int common_google_signin_btn_icon_dark = 2131165278;
        public static final int common_google_signin_btn_icon_dark_focused = 2131165279;
        public static final int common_google_signin_btn_icon_dark_normal = 2131165280;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2131165281;
        public static final int common_google_signin_btn_icon_disabled = 2131165282;
        public static final int common_google_signin_btn_icon_light = 2131165283;
        public static final int common_google_signin_btn_icon_light_focused = 2131165284;
        public static final int common_google_signin_btn_icon_light_normal = 2131165285;
        public static final int common_google_signin_btn_icon_light_normal_background = 2131165286;
        public static final int common_google_signin_btn_text_dark = 2131165287;
        public static final int common_google_signin_btn_text_dark_focused = 2131165288;
        public static final int common_google_signin_btn_text_dark_normal = 2131165289;
        public static final int common_google_signin_btn_text_dark_normal_background = 2131165290;
        public static final int common_google_signin_btn_text_disabled = 2131165291;
        public static final int common_google_signin_btn_text_light = 2131165292;
        public static final int common_google_signin_btn_text_light_focused = 2131165293;
        public static final int common_google_signin_btn_text_light_normal = 2131165294;
        public static final int common_google_signin_btn_text_light_normal_background = 2131165295;
        public static final int googleg_disabled_color_18 = 2131165302;
        public static final int googleg_standard_color_18 = 2131165303;
    }

    public static final class id {
        public static final int adjust_height = 2131230747;
        public static final int adjust_width = 2131230748;
        public static final int auto = 2131230753;
        public static final int center = 2131230759;
        public static final int dark = 2131230773;
        public static final int icon_only = 2131230800;
        public static final int light = 2131230808;
        public static final int none = 2131230821;
        public static final int normal = 2131230822;
        public static final int radio = 2131230832;
        public static final int standard = 2131230869;
        public static final int text = 2131230875;
        public static final int text2 = 2131230876;
        public static final int wide = 2131230900;
        public static final int wrap_content = 2131230902;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131296263;
    }

    public static final class string {
        public static final int common_google_play_services_enable_button = 2131427372;
        public static final int common_google_play_services_enable_text = 2131427373;
        public static final int common_google_play_services_enable_title = 2131427374;
        public static final int common_google_play_services_install_button = 2131427375;
        public static final int common_google_play_services_install_text = 2131427376;
        public static final int common_google_play_services_install_title = 2131427377;
        public static final int common_google_play_services_notification_ticker = 2131427378;
        public static final int common_google_play_services_unknown_issue = 2131427379;
        public static final int common_google_play_services_unsupported_text = 2131427380;
        public static final int common_google_play_services_update_button = 2131427381;
        public static final int common_google_play_services_update_text = 2131427382;
        public static final int common_google_play_services_update_title = 2131427383;
        public static final int common_google_play_services_updating_text = 2131427384;
        public static final int common_google_play_services_wear_update_text = 2131427385;
        public static final int common_open_on_phone = 2131427386;
        public static final int common_signin_button_text = 2131427387;
        public static final int common_signin_button_text_long = 2131427388;
        public static final int gcm_fallback_notification_channel_label = 2131427389;
    }

    public static final class styleable {
        public static final int[] LoadingImageView = {2130903118, 2130903210, 2130903211};
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int[] SignInButton = {2130903111, 2130903135, 2130903285};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}
