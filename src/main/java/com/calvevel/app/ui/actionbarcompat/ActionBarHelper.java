/*
 * Forwards a few action bar calls to the platform ActionBar of the wrapped activity, looking it up
 * again on every call. Each method does nothing when getActionBar() returns null, as it does for a
 * theme without an action bar.
 */
package com.calvevel.app.ui.actionbarcompat;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * The action bar calls of CalvevelActionBarAPILevel4, on the activity's action bar; a theme without one ignores them.
 */
public class ActionBarHelper {

    /**
     * The activity is kept rather than its bar, so every call uses whichever bar the activity has
     * at that moment.
     */
    private final Activity mActivity;

    public ActionBarHelper(Activity activity) {
        mActivity = activity;
    }

    public void setCustomView(View view) {
        final ActionBar bar = mActivity.getActionBar();
        if (bar != null) {
            bar.setCustomView(view);
        }
    }

    public void setLogo(int logoResourceId) {
        final ActionBar bar = mActivity.getActionBar();
        if (bar != null) {
            bar.setLogo(logoResourceId);
        }
    }

    public void setBackgroundDrawable(Drawable drawable) {
        final ActionBar bar = mActivity.getActionBar();
        if (bar != null) {
            bar.setBackgroundDrawable(drawable);
        }
    }

    public void show() {
        final ActionBar bar = mActivity.getActionBar();
        if (bar != null) {
            bar.show();
        }
    }

    public void hide() {
        final ActionBar bar = mActivity.getActionBar();
        if (bar != null) {
            bar.hide();
        }
    }
}
