/*
 * Wraps each MapOverlayCallback in a BottomSheetCallback that forwards both events unchanged. The
 * wrapper is registered with the sheet and kept in a map keyed by the original callback. Removal
 * looks the wrapper up in that map, because the sheet knows only the wrappers. The static from
 * method finds the behavior attached to a view through its CoordinatorLayout layout params.
 */
package com.calvevel.app.util.mapoverlay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.HashMap;
import java.util.Map;

/**
 * The sheet of a page that slides over its map: a bottom sheet (states 3 expanded, 4 collapsed,
 * peek height) whose listeners are MapOverlayCallbacks. Layouts set it as the sheet's
 * app:layout_behavior.
 */
public class MapOverlayBehavior<V extends View> extends BottomSheetBehavior<V> {

    public interface MapOverlayCallback {
        void onSlide(@NonNull View bottomSheet, float slideOffset);

        void onStateChanged(@NonNull View bottomSheet, int newState);
    }

    /**
     * Keyed by the caller's callback, using that object's equals and hashCode, to find the wrapper
     * to unregister.
     */
    private final Map<MapOverlayCallback, BottomSheetCallback> callbacks = new HashMap<>();

    public MapOverlayBehavior() {
    }

    public MapOverlayBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addMapOverlayCallback(@NonNull final MapOverlayCallback callback) {
        BottomSheetCallback sheetCallback = new BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                callback.onStateChanged(bottomSheet, newState);
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                callback.onSlide(bottomSheet, slideOffset);
            }
        };
        callbacks.put(callback, sheetCallback);
        addBottomSheetCallback(sheetCallback);
    }

    public void removeMapOverlayCallback(MapOverlayCallback callback) {
        // Removing a callback that was never added finds no wrapper and does nothing.
        BottomSheetCallback sheetCallback = callbacks.remove(callback);
        if (sheetCallback != null) {
            removeBottomSheetCallback(sheetCallback);
        }
    }

    /** The MapOverlayBehavior of a direct child of a CoordinatorLayout. */
    @NonNull
    @SuppressWarnings("unchecked")
    public static <V extends View> MapOverlayBehavior<V> from(@NonNull V view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Throws instead of returning null when the view is not laid out by a CoordinatorLayout or
        // carries another kind of behavior.
        if (params instanceof CoordinatorLayout.LayoutParams
                && ((CoordinatorLayout.LayoutParams) params).getBehavior() instanceof MapOverlayBehavior) {
            return (MapOverlayBehavior<V>) ((CoordinatorLayout.LayoutParams) params).getBehavior();
        }
        throw new IllegalArgumentException("The view has no MapOverlayBehavior");
    }
}
