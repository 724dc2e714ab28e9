package com.example.geo_hybrid_picking;

public final class R {

    public static final class anim {
        public static final int fadein = 2130837516;
        public static final int fadeout = 2130837517;

        private anim() {
        }
    }

    public static final class color {
        public static final int colorAccent = 2130968614;
        public static final int colorMildGray = 2130968615;
        public static final int colorPrimary = 2130968616;
        public static final int colorPrimaryDark = 2130968617;
        public static final int ic_launcher_background = 2130968628;

        private color() {
        }
    }

    public static final class drawable {
        public static final int bluetooth_off = 2131099733;
        public static final int bluetooth_on = 2131099734;
        public static final int geo = 2131099735;
        public static final int geo2 = 2131099736;
        public static final int geo_logo = 2131099737;
        public static final int geo_logo2 = 2131099738;
        public static final int ic_launcher_background = 2131099739;
        public static final int ic_launcher_foreground = 2131099740;
        public static final int splash = 2131099753;

        private drawable() {
        }
    }

    public static final class id {
        public static final int barcode = 2131165214;
        public static final int imageView2 = 2131165255;
        public static final int img_bluetooth = 2131165256;
        public static final int listview = 2131165265;
        public static final int relativeLayout = 2131165282;
        public static final int textView = 2131165324;
        public static final int textView2 = 2131165325;
        public static final int textView3 = 2131165326;
        public static final int textView4 = 2131165327;
        public static final int tv_num = 2131165334;
        public static final int tv_value = 2131165335;
        public static final int webview = 2131165339;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_main = 2131296284;
        public static final int activity_webview = 2131296285;
        public static final int listview_list_item = 2131296286;

        private layout() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131361792;
        public static final int ic_launcher_foreground = 2131361793;
        public static final int ic_launcher_round = 2131361794;

        private mipmap() {
        }
    }

    public static final class string {
        public static final int app_name = 2131427367;

        private string() {
        }
    }

    public static final class style {
        public static final int AppTheme = 2131492869;

        private style() {
        }
    }

    public static final class xml {
        public static final int backup_rules = 2131623936;
        public static final int data_extraction_rules = 2131623937;

        private xml() {
        }
    }

    private R() {
    }
}
