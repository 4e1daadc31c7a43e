package com.sohu.newsclient.lite.channel.api;

/**
 * The plugin's resources the host shows. The loading layouts and their ids are the host's own
 * (res/layout/sohu_newssdk_loading_layout.xml, sohu_plugin_default_loading.xml).
 */
public final class R {
    public R() {
    }

    public static final class style {
        public static final int ActivityAnimation = 2131361954;
        public static final int ActivityAnimation1 = 2131361955;
        public static final int BottonInTopOutAnimation = 2131362013;
        public static final int ChannelColumnsActivityAnimation = 2131362016;
        public static final int NewsSDKProxyTheme = 2131362017;
        public static final int dialog_anim = 2131362186;
    }

    public static final class string {
        public static final int newssdk_client = 2131230783;
        public static final int newssdk_loading_text = 2131230784;
        public static final int newssdk_name = 2131230785;
    }

    public static final class layout {
        public static final int sohu_newssdk_loading_layout = com.nilrsoft.freereader.R.layout.sohu_newssdk_loading_layout;
        public static final int sohu_plugin_default_loading = com.nilrsoft.freereader.R.layout.sohu_plugin_default_loading;
        public static final int sohu_push_item_text = 2130968732;
        public static final int sohu_push_item_text_boss = 2130968733;
        public static final int sohu_push_item_text_pic = 2130968734;
        public static final int sohu_push_item_text_pic_big = 2130968735;
        public static final int sohu_push_item_text_pic_miui = 2130968736;
    }

    public static final class id {
        public static final int btn_setting = 2131624416;
        public static final int icon_time_layout = 2131624421;
        public static final int loading_container = 2131624410;
        public static final int loading_layout = 2131624406;
        public static final int logo = 2131624412;
        public static final int notiTime = 2131624414;
        public static final int push_content = 2131624420;
        public static final int push_item = 2131624417;
        public static final int push_item_content = 2131624423;
        public static final int push_item_pic = 2131624418;
        public static final int push_item_pic_small = 2131624425;
        public static final int push_item_title = 2131624422;
        public static final int push_item_video_icon = 2131624419;
        public static final int push_item_when = 2131624424;
        public static final int sohuLogo = 2131624411;
        public static final int sohu_message_label = com.nilrsoft.freereader.R.id.sohu_message_label;
        public static final int sohu_placeholder_logo = 2131624409;
        public static final int sohu_process_info = com.nilrsoft.freereader.R.id.sohu_process_info;
        public static final int txtNotifyTitle = 2131624413;
        public static final int txtPaperContent = 2131624415;
    }

    public static final class drawable {
        public static final int pc_background_drawable = 2130837876;
        public static final int sohu_advice_default = 2130837811;
        public static final int sohu_app_icon_notification_gray = 2130837812;
        public static final int sohu_back_default = 2130837813;
        public static final int sohu_back_press = 2130837814;
        public static final int sohu_icohome_videosmall_v5 = 2130837815;
        public static final int sohu_icoloading_logo_v5 = 2130837816;
        public static final int sohu_newloading_logo = 2130837817;
        public static final int sohu_newssdk_launcher = 2130837818;
        public static final int sohu_placeholder_logo = 2130837819;
        public static final int sohu_push_notify_setting = 2130837820;
        public static final int sohu_push_notify_setting_normal = 2130837821;
        public static final int sohu_push_notify_setting_pressed = 2130837822;
    }

    public static final class dimen {
        public static final int splash_logo_height = 2131296257;
        public static final int splash_logo_margin_bottom = 2131296258;
        public static final int splash_logo_margin_left = 2131296259;
        public static final int splash_logo_width = 2131296260;
    }

    public static final class color {
        public static final int color_6e6e6e = 2131558456;
        public static final int text1 = 2131558538;
    }

    public static final class anim {
        public static final int sohu_activity_close_enter = 2131034132;
        public static final int sohu_activity_close_exit = 2131034133;
        public static final int sohu_activity_open_enter = 2131034134;
        public static final int sohu_activity_open_exit = 2131034135;
        public static final int sohu_anim_activity_alpha_in = 2131034136;
        public static final int sohu_anim_activity_alpha_out = 2131034137;
        public static final int sohu_bottom_in = 2131034138;
        public static final int sohu_bottom_out = 2131034139;
        public static final int sohu_dialog_enter = 2131034140;
        public static final int sohu_dialog_exit = 2131034141;
        public static final int sohu_pic_channel_drop_down_hot_area = 2131034142;
        public static final int sohu_pic_channel_drop_up_hot_area = 2131034143;
        public static final int sohu_top_in = 2131034144;
    }
}
