package com.torbevio.imagechooser;

public final class R {

    public static final class drawable {
        public static final int ic_launcher = 2130837745;
    }

    public static final class string {
        public static final int app_name = 2131296288;
        public static final int lab_cancel = 2131296333;
        public static final int lab_capture_video = 2131296331;
        public static final int lab_choose_from_gallery = 2131296329;
        public static final int lab_choose_option = 2131296328;
        public static final int lab_ok = 2131296332;
        public static final int lab_take_picture = 2131296330;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131361795;
        public static final int AppTheme = 2131361796;
    }
}
