package com.calvevel.calvevel_common_ui.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen measures in pixels, from the display metrics of the given context.
 */
public final class ScreenSizeUtil {

    private ScreenSizeUtil() {
    }

    /** Height of the system status bar, 0 when the system declares none. */
    public static int getStatusBarHeight(Resources resources) {
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /** "widthxheight" of the screen in pixels, as sent with the stats. */
    public static String getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    /** Width of the screen held upright: the shorter side, whatever the orientation. */
    public static int getScreenAbsoluteWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }

    /** Height left to the content below the status bar. */
    public static int getScreenHeightWithoutBars(Context context) {
        Resources resources = context.getResources();
        return resources.getDisplayMetrics().heightPixels - getStatusBarHeight(resources);
    }
}
