package com.weltezo.ble;

public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f020103;
    }
    public static final class string {
        public static final int app_name=0x7f060086;
    }

    public static final class style {
        public static final int AppBaseTheme=0x7f0a00aa;
        public static final int AppTheme=0x7f0a0044;
    }
}
