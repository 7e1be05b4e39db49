/*
 * Callbacks for debug detail screens: report being displayed, and start the GPS player.
 */
package com.calvevel.app.pages.debug;

import com.calvevel.app.common.BaseGreenScreenFragmentListener;

public interface DebugMenuCommonListener extends BaseGreenScreenFragmentListener {

	void onDisplayed();

	void startGpsPlayer();
}
