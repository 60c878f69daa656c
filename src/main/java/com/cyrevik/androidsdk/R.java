package com.cyrevik.androidsdk;

public final class R {
    public static final class drawable {

        public static final int ic_close_icon = 0x7f020096;
        public static final int ic_stat_message = 0x7f02009d;
    }

    public static final class id {

        public static final int imageView = 0x7f0e009f;
        public static final int webView = 0x7f0e009e;
    }

    public static final class layout {

        public static final int activity_web = 0x7f030019;
    }
}
