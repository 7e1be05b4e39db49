/*
 * Stand-in for the Smart AdServer SDK's ad view (an ad service, not served): a plain, empty view
 * that answers every ad request with "no ad", so the screens that show ads run and hide their
 * ad space.
 */
package com.smartadserver.android.library.ui;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.smartadserver.android.library.model.SASAdElement;

import java.util.ArrayList;
import java.util.List;

public class SASAdView extends FrameLayout {

    public interface AdResponseHandler {
        void adLoadingCompleted(SASAdElement adElement);

        void adLoadingFailed(Exception exception);
    }

    public interface OnStateChangeListener {
        void onStateChanged(StateChangeEvent event);
    }

    /** An MRAID state change: 0 expanded, 1 default, 2 hidden. */
    public static class StateChangeEvent {
        private final int type;

        public StateChangeEvent(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    private final List<OnStateChangeListener> stateChangeListeners = new ArrayList<>();
    private Location location;

    public SASAdView(Context context) {
        super(context);
    }

    public SASAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void enableLogging() {
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setLoaderView(View loaderView) {
    }

    public void addStateChangeListener(OnStateChangeListener listener) {
        stateChangeListeners.add(listener);
    }

    /** No ad server is reachable: the request fails on the main thread with "no ad". */
    public void loadAd(int siteId, String pageId, int formatId, boolean master, String target,
            final AdResponseHandler handler) {
        if (handler != null) {
            new Handler(Looper.getMainLooper()).post(() -> handler.adLoadingFailed(
                    new Exception("No ad for page " + pageId + " and target " + target)));
        }
    }

    public boolean handleKeyUpEvent(int keyCode, KeyEvent event) {
        return false;
    }

    public void onDestroy() {
        stateChangeListeners.clear();
    }
}
