/*
 * Builds the splash as a full-size TextView with the app name, added to the activity's content
 * container and found again by its id, so the show, query and hide methods work from any view that
 * contains it. One main-thread Handler owns the time-out: showSplashScreen and onResume restart
 * the full wait, onPause and both hide methods cancel it, and onDestroy cancels it and drops the
 * listener. A resume restarts the wait from the beginning rather than continuing it.
 */
package com.calvevel.app.pages.home;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.calvevel.app.CoreActivity;
import com.calvevel.app.R;
import com.calvevel.map.MapController;

/**
 * The splash that CoreActivity lays over its content (R.id.main_content_container) while the map
 * starts. It calls SplashListener.onSplashTimeOut when it has been shown for SPLASH_TIME_OUT
 * without being dismissed; the wait stops while the activity is paused.
 */
public class SplashHelper {

    public interface SplashListener {
        void onSplashTimeOut();
    }

    /**
     * In milliseconds; each onResume restarts the full wait.
     */
    private static final long SPLASH_TIME_OUT = 8000;

    /**
     * Fade-out time in milliseconds.
     */
    private static final long HIDE_DURATION = 300;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private SplashListener listener;

    /**
     * Checks listener because onDestroy clears it.
     */
    private final Runnable timeOut = () -> {
        if (listener != null) {
            listener.onSplashTimeOut();
        }
    };

    public SplashHelper(CoreActivity activity) {
        listener = activity;
    }

    public void showSplashScreen(CoreActivity activity) {
        ViewGroup container = activity.findViewById(R.id.main_content_container);
        // An existing splash is reused, so a second call adds no second view but still restarts
        // the wait.
        if (findSplash(container) == null) {
            TextView splash = new TextView(activity);
            splash.setId(R.id.splashscreen);
            splash.setText(R.string.app_name);
            splash.setGravity(Gravity.CENTER);
            splash.setTextSize(32);
            splash.setTextColor(ContextCompat.getColor(activity, R.color.splash_text));
            splash.setBackgroundColor(ContextCompat.getColor(activity, R.color.splash_background));
            // Consumes touches, so nothing under the splash reacts while it shows.
            splash.setClickable(true);
            // Added last, so in default drawing order it covers the container's earlier children.
            container.addView(splash, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        onResume();
    }

    public static boolean isSplashScreenDisplayed(View container) {
        View splash = findSplash(container);
        // A splash that exists but is not VISIBLE counts as not displayed.
        return splash != null && splash.getVisibility() == View.VISIBLE;
    }

    public boolean splashScreenIsHidden(View container) {
        return !isSplashScreenDisplayed(container);
    }

    public void hideSplashScreen(View container) {
        // Cancelling first means a dismissed splash never reports a time-out.
        handler.removeCallbacks(timeOut);
        View splash = findSplash(container);
        if (splash != null) {
            ((ViewGroup) splash.getParent()).removeView(splash);
        }
    }

    /**
     * Fades the splash out over the map, then removes it and runs endRunnable.
     */
    public void hideSplashScreenAnimate(View container, @Nullable MapController mapController, @Nullable Runnable endRunnable) {
        handler.removeCallbacks(timeOut);
        View splash = findSplash(container);
        // Without a splash, endRunnable still runs at once, so callers get their end step either
        // way.
        if (splash == null) {
            if (endRunnable != null) {
                endRunnable.run();
            }
            return;
        }
        // Removal waits for the end of the fade; hideSplashScreen then finds the splash again by
        // id.
        splash.animate().alpha(0f).setDuration(HIDE_DURATION).withEndAction(() -> {
            hideSplashScreen(container);
            if (endRunnable != null) {
                endRunnable.run();
            }
        }).start();
    }

    public void onResume() {
        // Removing before posting keeps at most one pending time-out.
        handler.removeCallbacks(timeOut);
        handler.postDelayed(timeOut, SPLASH_TIME_OUT);
    }

    public void onPause() {
        handler.removeCallbacks(timeOut);
    }

    public void onDestroy() {
        handler.removeCallbacks(timeOut);
        listener = null;
    }

    @Nullable
    private static View findSplash(@Nullable View container) {
        // Searches the container's whole subtree; a null container means no splash.
        return container == null ? null : container.findViewById(R.id.splashscreen);
    }
}
