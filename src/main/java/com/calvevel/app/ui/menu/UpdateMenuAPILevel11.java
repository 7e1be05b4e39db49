package com.calvevel.app.ui.menu;

import android.annotation.TargetApi;
import android.app.Activity;
import android.view.Menu;

@TargetApi(11)
public class UpdateMenuAPILevel11 implements UpdateMenu {

	@Override
	public void updateMenu(Activity activity, Menu unused) {
		// The menu argument is ignored because the framework rebuilds the menu itself.
		activity.invalidateOptionsMenu();
	}

}
