/*
 * Completion handler for a map camera move that treats cancel the same as finish: it clears the
 * fragment's centering flag, sets banInitialBoundingBox, then runs the optional finishAction.
 */
package com.calvevel.app.map;

import com.calvevel.map.CancelableCallback;

public class MapFinishCallback implements CancelableCallback {
    public final MapFragment fragment;

    public final Runnable finishAction;

    public MapFinishCallback(final MapFragment fragment, final Runnable finishAction) {
        this.fragment = fragment;
        this.finishAction = finishAction;
    }

    @Override
    public void onCancel() {
        onFinish();
    }

    @Override
    public void onFinish() {
        fragment.centering = false;
        fragment.banInitialBoundingBox = true;
        if (finishAction != null) {
            finishAction.run();
        }
    }
}
