package com.calvevel.app.common;

/**
 * Handler interface for back press events, mainly for fragments
 */
public interface BackPressHandler {

    /**
     * Called when a back pressed, must return true if the fragment treats the back or false if not
     *
     * @return true if it is handled or false to delegate back pressed to the parent activity
     */
    boolean handleBackPressed();
}
