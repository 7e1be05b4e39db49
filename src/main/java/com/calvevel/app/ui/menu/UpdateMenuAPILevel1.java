/*
 * Refreshes the menu by calling onPrepareOptionsMenu directly; a null menu is ignored.
 */
package com.calvevel.app.ui.menu;

import android.app.Activity;
import android.view.Menu;

public class UpdateMenuAPILevel1 implements UpdateMenu {

	@Override
	public void updateMenu(Activity activity, Menu menu) {
		if (menu != null) {
			activity.onPrepareOptionsMenu(menu);
		}
	}

}
