package com.calvevel.app.common;

/**
 * Must be implemented by the activity: CalvevelBasePageHeaderFragment casts its activity to this type
 * when attached.
 */
public interface HeaderAnimationListener {

    /**
     * Called when the header shadow needs to be shown or hidden
     *
     * @param visible if the shadow is visible
     * @param animated if the change is animated
     */
    void setHeaderShadowVisibility(boolean visible, boolean animated);

    /**
     * Called when the header is displayed
     *
     * @param animated if the header was animated
     */
    void onHeaderDisplayed(boolean animated);

    /**
     * Called when the header is displayed
     */
    void onHeaderDisplayed();

    /**
     * Called when the header is dismissed
     * @param animated if the header was animated
     */
    void onHeaderDismissed(boolean animated);

    /**
     * Called when the header is dismissed
     */
    void onHeaderDismissed();
}
