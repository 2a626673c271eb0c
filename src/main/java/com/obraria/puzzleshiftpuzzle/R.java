package com.obraria.puzzleshiftpuzzle;

public final class R {
    private R() {}

    public static final class array {
        private array() {}

        public static int KEYCODE = 2130771968;
        public static int countries_codes = 2130771969;
        public static int country_string = 2130771970;
        public static int scale = 2130771971;
        public static int viewangle = 2130771972;
    }

    public static final class color {
        private color() {}

        public static int colorAccent = 2130903040;
        public static int colorPrimary = 2130903041;
        public static int colorPrimaryDark = 2130903042;
        public static int ic_launcher_background = 2130903043;
    }

    public static final class drawable {
        private drawable() {}

        public static int ic_launcher_background = 2130968577;
        public static int ic_launcher_foreground = 2130968578;
    }

    public static final class id {
        private id() {}

        public static int imageView = 2131034115;
    }

    public static final class layout {
        private layout() {}

        public static int activity_main = 2131099648;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher_foreground = 2131165184;
        public static int logo2 = 2131165185;
        public static int logo2_round = 2131165186;
    }

    public static final class string {
        private string() {}

        public static int KEY = 2131230720;
        public static int app_name = 2131230721;
        public static int content_server = 2131230722;
    }

    public static final class style {
        private style() {}

        public static int AppTheme = 2131296256;
    }
}
