package com.calvevel.calvevel_common_ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.view.Window;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

/**
 * Status bar themes shared by the pages, and the colour filters that grey out or blacken icons.
 * The last theme applied is kept in sCurrentStatusBarTheme so that a page can restore it.
 */
public final class ThemeUtil {

    public static final int STATUS_BAR_OPAQUE = 0;
    public static final int STATUS_BAR_TRANSPARENT = 1;

    public static int sCurrentStatusBarTheme = STATUS_BAR_OPAQUE;

    public static final ColorFilter GRAY_FILTER;
    public static final ColorFilter BLACK_FILTER = new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);

    static {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        GRAY_FILTER = new ColorMatrixColorFilter(matrix);
    }

    private ThemeUtil() {
    }

    /** Draws the content under a transparent status bar. */
    public static void transparentStatusBar(@Nullable Activity activity) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.setStatusBarColor(Color.TRANSPARENT);
        sCurrentStatusBarTheme = STATUS_BAR_TRANSPARENT;
    }

    /** Keeps the content under the status bar but gives the bar its default colour. */
    public static void opaqueStatusBar(@Nullable Activity activity) {
        if (activity == null) {
            return;
        }
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.cui_status_bar_default_color));
        sCurrentStatusBarTheme = STATUS_BAR_OPAQUE;
    }

    public static void applyStatusBarTheme(@Nullable Activity activity, int statusBarTheme) {
        if (statusBarTheme == STATUS_BAR_TRANSPARENT) {
            transparentStatusBar(activity);
        } else {
            opaqueStatusBar(activity);
        }
    }

    /** Content below the status bar, which takes the default colour. */
    public static void colorStatusBar(@Nullable Activity activity) {
        if (activity != null) {
            colorStatusBar(activity.getWindow(), activity);
        }
    }

    public static void colorStatusBar(Window window, Context context) {
        colorStatusBar(window, context, R.color.cui_status_bar_default_color);
    }

    public static void colorGPSStatusBar(@Nullable Activity activity, @ColorRes int colorRes) {
        if (activity != null) {
            colorStatusBar(activity.getWindow(), activity, colorRes);
        }
    }

    private static void colorStatusBar(Window window, Context context, @ColorRes int colorRes) {
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        window.setStatusBarColor(ContextCompat.getColor(context, colorRes));
        sCurrentStatusBarTheme = STATUS_BAR_OPAQUE;
    }
}
