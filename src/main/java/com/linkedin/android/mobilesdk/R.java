package com.linkedin.android.mobilesdk;

public final class R
{
    private R()
    {
    }

    public static final class styleable
    {
        public static final int[] FontFamily = {
                2130903258,
                2130903259,
                2130903260,
                2130903261,
                2130903262,
                2130903263
        };

        public static final int[] FontFamilyFont = {
                16844082,
                16844083,
                16844095,
                16844143,
                16844144,
                2130903256,
                2130903264,
                2130903265,
                2130903266,
                2130903517
        };

        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;

        private styleable()
        {
        }
    }

    public static final class style
    {
        public static final int TextAppearance_Compat_Notification_Info = 2131689736;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131689737;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131689738;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131689739;
        public static final int TextAppearance_Compat_Notification_Media = 2131689740;
        public static final int TextAppearance_Compat_Notification_Time = 2131689741;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131689742;
        public static final int TextAppearance_Compat_Notification_Title = 2131689743;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131689744;
        public static final int Widget_Compat_NotificationActionContainer = 2131689865;
        public static final int Widget_Compat_NotificationActionText = 2131689866;
        public static final int TextAppearance_Compat_Notification = 2131689735;

        private style()
        {
        }
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131624207;
        public static final int update_linkedin_app_cancel = 2131624214;
        public static final int update_linkedin_app_download = 2131624215;
        public static final int update_linkedin_app_message = 2131624216;
        public static final int update_linkedin_app_title = 2131624217;

        private string() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131427422;
        public static final int notification_action_tombstone = 2131427423;
        public static final int notification_media_action = 2131427424;
        public static final int notification_media_cancel_action = 2131427425;
        public static final int notification_template_big_media = 2131427426;
        public static final int notification_template_big_media_custom = 2131427427;
        public static final int notification_template_big_media_narrow = 2131427428;
        public static final int notification_template_big_media_narrow_custom = 2131427429;
        public static final int notification_template_custom_big = 2131427430;
        public static final int notification_template_icon_group = 2131427431;
        public static final int notification_template_lines_media = 2131427432;
        public static final int notification_template_media = 2131427433;
        public static final int notification_template_media_custom = 2131427434;
        public static final int notification_template_part_chronometer = 2131427435;
        public static final int notification_template_part_time = 2131427436;

        private layout() {
        }
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131296258;
        public static final int status_bar_notification_info_maxnum = 2131296265;

        private integer() {
        }
    }

    public static final class id {
        public static final int action0 = 2131230728;
        public static final int action_container = 2131230736;
        public static final int action_divider = 2131230738;
        public static final int action_image = 2131230739;
        public static final int action_text = 2131230745;
        public static final int actions = 2131230746;
        public static final int async = 2131230766;
        public static final int blocking = 2131230774;
        public static final int cancel_action = 2131230809;
        public static final int chronometer = 2131230832;
        public static final int end_padder = 2131230885;
        public static final int forever = 2131230898;
        public static final int icon = 2131230923;
        public static final int icon_group = 2131230924;
        public static final int info = 2131230945;
        public static final int italic = 2131230955;
        public static final int line1 = 2131230977;
        public static final int line3 = 2131230978;
        public static final int media_actions = 2131231004;
        public static final int normal = 2131231043;
        public static final int notification_background = 2131231044;
        public static final int notification_main_column = 2131231045;
        public static final int notification_main_column_container = 2131231046;
        public static final int right_icon = 2131231095;
        public static final int right_side = 2131231096;
        public static final int status_bar_latest_event_content = 2131231142;
        public static final int text = 2131231158;
        public static final int text2 = 2131231160;
        public static final int time = 2131231166;
        public static final int title = 2131231167;

        private id() {
        }
    }

    public static final class drawable {
        public static final int ic_launcher = 2131165431;
        public static final int notification_action_background = 2131165632;
        public static final int notification_bg = 2131165633;
        public static final int notification_bg_low = 2131165634;
        public static final int notification_bg_low_normal = 2131165635;
        public static final int notification_bg_low_pressed = 2131165636;
        public static final int notification_bg_normal = 2131165637;
        public static final int notification_bg_normal_pressed = 2131165638;
        public static final int notification_icon_background = 2131165639;
        public static final int notification_template_icon_bg = 2131165640;
        public static final int notification_template_icon_low_bg = 2131165641;
        public static final int notification_tile_bg = 2131165642;
        public static final int notify_panel_notification_icon_bg = 2131165643;

        private drawable() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131099780;
        public static final int compat_button_inset_vertical_material = 2131099781;
        public static final int compat_button_padding_horizontal_material = 2131099782;
        public static final int compat_button_padding_vertical_material = 2131099783;
        public static final int compat_control_corner_material = 2131099784;
        public static final int notification_action_icon_size = 2131099834;
        public static final int notification_action_text_size = 2131099835;
        public static final int notification_big_circle_margin = 2131099836;
        public static final int notification_content_margin_start = 2131099837;
        public static final int notification_large_icon_height = 2131099838;
        public static final int notification_large_icon_width = 2131099839;
        public static final int notification_main_column_padding_top = 2131099840;
        public static final int notification_media_narrow_margin = 2131099841;
        public static final int notification_right_icon_size = 2131099842;
        public static final int notification_right_side_padding_top = 2131099843;
        public static final int notification_small_icon_background_padding = 2131099844;
        public static final int notification_small_icon_size_as_large = 2131099845;
        public static final int notification_subtext_size = 2131099846;
        public static final int notification_top_pad = 2131099847;
        public static final int notification_top_pad_large_text = 2131099848;

        private dimen() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131034266;
        public static final int notification_icon_bg_color = 2131034267;
        public static final int notification_material_background_media_default_color = 2131034268;
        public static final int primary_text_default_material_dark = 2131034282;
        public static final int ripple_material_light = 2131034290;
        public static final int secondary_text_default_material_dark = 2131034292;
        public static final int secondary_text_default_material_light = 2131034293;

        private color() {
        }
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2130968576;

        private bool() {
        }
    }

    public static final class attr {
        public static final int font = 2130903256;
        public static final int fontProviderAuthority = 2130903258;
        public static final int fontProviderCerts = 2130903259;
        public static final int fontProviderFetchStrategy = 2130903260;
        public static final int fontProviderFetchTimeout = 2130903261;
        public static final int fontProviderPackage = 2130903262;
        public static final int fontProviderQuery = 2130903263;
        public static final int fontStyle = 2130903264;
        public static final int fontWeight = 2130903266;

        private attr() {
        }
    }

}
