package com.example.playplugin;

public final class R {

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131361792;
        public static final int activity_vertical_margin = 2131361793;
    }

    public static final class drawable {
        public static final int barbg = 2130837520;
        public static final int bt_lockscreen_pause_nor = 2130837523;
        public static final int bt_lockscreen_pause_press = 2130837524;
        public static final int bt_lockscreen_play_nor = 2130837525;
        public static final int bt_lockscreen_play_press = 2130837526;
        public static final int btn_info_normal = 2130837529;
        public static final int btn_info_press = 2130837530;
        public static final int ic_launcher = 2130837616;
        public static final int select_button_info = 2130837673;
        public static final int select_button_pause = 2130837674;
        public static final int select_button_play = 2130837675;
        public static final int speaker1 = 2130837684;
        public static final int speaker2 = 2130837685;
    }

    public static final class id {
        public static final int action_settings = 2131296831;
        public static final int btnPlayOrPause = 2131296479;
        public static final int btnSetting = 2131296483;
        public static final int rbtn_circle = 2131296488;
        public static final int rbtn_noloop = 2131296486;
        public static final int rbtn_rdm = 2131296489;
        public static final int rbtn_singlecircle = 2131296487;
        public static final int rbtngrp_playstyle = 2131296485;
        public static final int sbProgress = 2131296481;
        public static final int setting_dlg_llayout_1 = 2131296484;
        public static final int tvDuration = 2131296482;
        public static final int tvcrrentTime = 2131296480;
    }

    public static final class layout {
        public static final int seekbar = 2130903099;
        public static final int setting_dlg_layout = 2130903100;
        public static final int speaker = 2130903160;
    }

    public static final class menu {
        public static final int main = 2131492864;
    }

    public static final class string {
        public static final int action_settings = 2131165201;
        public static final int app_name = 2131165198;
        public static final int hello_world = 2131165202;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131230720;
        public static final int AppTheme = 2131230721;
    }
}
