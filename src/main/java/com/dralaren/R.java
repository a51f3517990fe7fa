package com.dralaren;

public final class R {

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131361792;
        public static final int activity_vertical_margin = 2131361793;
    }

    public static final class drawable {
        public static final int ic_launcher = 2130837616;
        public static final int arrowup = 2130837513;
        public static final int book = 2130837522;
        public static final int center = 2130837568;
        public static final int folderopen = 2130837605;
        public static final int left = 2130837627;
        public static final int right = 2130837664;
        public static final int serifs = 2130837676;
        public static final int zoom = 2130837743;
        public static final int icon = 2130837619;
    }

    public static final class id {
        public static final int browserItemIcon = 2131296417;
        public static final int browserItemText = 2131296418;
        public static final int pageNumberTextEdit = 2131296427;
        public static final int goToButton = 2131296428;
        public static final int browserTabHost = 2131296416;
    }

    public static final class layout {
        public static final int main = 2130903094;
        public static final int browser = 2130903074;
        public static final int browseritem = 2130903075;
        public static final int gotopage = 2130903077;
    }

    public static final class string {
        public static final int hello = 2131165197;
        public static final int app_name = 2131165198;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131230720;
        public static final int AppTheme = 2131230721;
    }
}
