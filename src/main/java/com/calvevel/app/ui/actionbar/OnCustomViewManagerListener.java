/*
 * Callbacks fired by CustomViewManager when its search field, title, route button or clear button
 * is tapped.
 */
package com.calvevel.app.ui.actionbar;

public interface OnCustomViewManagerListener {
    void onClickOnSearch(String search);

    void onClickOnLocal(boolean forceRootLocalMenu);

    void onClickOnRoute();

    void onClickOnClean();

}
