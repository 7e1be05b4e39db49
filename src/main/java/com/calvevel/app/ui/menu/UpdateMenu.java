package com.calvevel.app.ui.menu;

import android.app.Activity;
import android.view.Menu;

/**
 * Refreshes an activity's options menu; implementations differ by API level.
 */
public interface UpdateMenu {
	/**
	 * Refreshes the activity's destination OptionMenu
	 * @param activity Activity containing the target OptionMenu
	 * @param menu OptionMenu to update OR NULL if menu should be recreated
	 */
	public void updateMenu(Activity activity, Menu menu);
}
