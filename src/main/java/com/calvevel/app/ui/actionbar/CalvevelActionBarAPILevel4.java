/*
 * Maps CalvevelActionBar calls onto an ActionBarHelper for devices below API 11. Custom view,
 * logo, background and visibility are forwarded. Title, custom-display, home-button and home-as-up
 * flags are accepted and ignored.
 */
package com.calvevel.app.ui.actionbar;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.calvevel.app.ui.actionbarcompat.ActionBarHelper;

public class CalvevelActionBarAPILevel4 implements CalvevelActionBar {

    /**
     * Helper that receives the forwarded calls, supplied by the hosting activity.
     */
    private ActionBarHelper mActionBarHelper;

    public CalvevelActionBarAPILevel4(ActionBarHelper actionBarHelper) {
        mActionBarHelper = actionBarHelper;
    }

    /**
     * There is no custom-display flag to toggle at this level, so setCustomView alone decides what
     * is shown.
     */
    @Override
    public void setDisplayShowCustomEnabled(boolean displayShowCustomEnabled) {
        // do nothing
    }

    @Override
    public void setDisplayShowTitleEnabled(boolean displayShowTitleEnabled) {
        // do nothing
    }

    @Override
    public void setCustomView(View customView) {
        mActionBarHelper.setCustomView(customView);
    }

    @Override
    public void setLogo(int logoResourceId) {
        mActionBarHelper.setLogo(logoResourceId);
    }

    /**
     * Ignored here, as are the other flag setters, so callers must not depend on the home button
     * becoming clickable.
     */
    @Override
    public void setHomeButtonEnabled(boolean homeButtonEnabled) {
        // do nothing
    }

    @Override
    public void setBackgroundDrawable(Drawable drawable) {
        mActionBarHelper.setBackgroundDrawable(drawable);
    }

    @Override
    public void show() {
        mActionBarHelper.show();
    }

    @Override
    public void hide() {
        mActionBarHelper.hide();
    }

    @Override
    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        // do nothing on API CODE <11

    }

}
