package com.calvevel.calvevel_navigation_log;

public final class R {
    public static final class string {
        public static final int app_name = 2131820670;
    }
}
