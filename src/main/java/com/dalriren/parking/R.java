package com.dalriren.parking;

public final class R {
    public static final class mipmap {
        public static final int ic_launcher = 0x7f030000;
        public static final int ic_launcher_round = 0x7f030002;
        public static final int ic_launcher_foreground = 0x7f030001;
    }
    public static final class drawable {
        public static final int ic_pin = 0x7f020001;
        public static final int ic_camera = 0x7f020000;
    }
    public static final class string {
        public static final int app_name = 0x7f040000;
    }
    public static final class style {
        public static final int AppTheme = 0x7f050000;
    }
    public static final class color {
        public static final int ink = 0x7f010005;
        public static final int ink_dim = 0x7f010006;
        public static final int btn_ink = 0x7f010002;
        public static final int asphalt = 0x7f010000;
        public static final int asphalt2 = 0x7f010001;
        public static final int card = 0x7f010003;
        public static final int card2 = 0x7f010004;
        public static final int line = 0x7f010007;
        public static final int line2 = 0x7f010008;
    }
}
