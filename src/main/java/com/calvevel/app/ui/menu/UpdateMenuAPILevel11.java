/*
 * Asks the activity to rebuild its options menu through invalidateOptionsMenu; the menu argument
 * is ignored and may be null.
 */
package com.calvevel.app.ui.menu;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.Menu;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class UpdateMenuAPILevel11 implements UpdateMenu {

	@Override
	public void updateMenu(Activity activity, Menu unused) {
		activity.invalidateOptionsMenu();
	}

}
