/*
 * Forwards each CalvevelActionBar call to the activity's native action bar, available from API 11.
 * Every method fetches the bar again from the activity rather than caching it, so calls follow
 * whatever bar the activity currently holds. Two calls have a further guard against the running
 * SDK level.
 */
package com.calvevel.app.ui.actionbar;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import com.calvevel.app.ui.actionbarcompat.ActionBarActivity;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class CalvevelActionBarAPILevel11 implements CalvevelActionBar {

    /**
     * The activity whose native action bar receives every call.
     */
    final ActionBarActivity mActivity;

    public CalvevelActionBarAPILevel11(ActionBarActivity activity) {
        mActivity = activity;
    }

    @Override
    public void setDisplayShowCustomEnabled(boolean displayShowCustomEnabled) {
        mActivity.getActionBar().setDisplayShowCustomEnabled(displayShowCustomEnabled);
    }

    @Override
    public void setDisplayShowTitleEnabled(boolean displayShowTitleEnabled) {
        mActivity.getActionBar().setDisplayShowTitleEnabled(displayShowTitleEnabled);
    }

    @Override
    public void setCustomView(View view) {
        mActivity.getActionBar().setCustomView(view);
    }

    @Override
    public void setLogo(int logoResourceId) {
        // Only runs on API 14 and above. On API 11 to 13 the logo request is dropped without
        // effect.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mActivity.getActionBar().setLogo(logoResourceId);
        }
    }

    @Override
    public void setHomeButtonEnabled(boolean homeButtonEnabled) {
        // Same API 14 guard as setLogo, so on API 11 to 13 the home button state stays as it was.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mActivity.getActionBar().setHomeButtonEnabled(homeButtonEnabled);
        }
    }

    @Override
    public void setBackgroundDrawable(Drawable drawable) {
        mActivity.getActionBar().setBackgroundDrawable(drawable);

    }

    @Override
    public void show() {
        mActivity.getActionBar().show();

    }

    @Override
    public void hide() {
        mActivity.getActionBar().hide();
    }

    @Override
    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        mActivity.getActionBar().setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

}
