/*
 * Callback for the back controls of a green screen header.
 */
package com.calvevel.app.common;

public interface BaseGreenScreenFragmentListener extends CalvevelBasePageFragmentListener {
    void onHeaderBackPressed();
}
