/*
 * Chooses the UpdateMenu implementation at runtime: the invalidate-based one on API level 11 or
 * later, otherwise the direct-call one.
 */
package com.calvevel.app.ui.menu;

import android.os.Build;

public class UpdateMenuBuilder {
	
	/**
	 * @return the UpdateMenu according the APILevel.
	 **/
	public static UpdateMenu build() {
		UpdateMenu updateMenu;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		    updateMenu = new UpdateMenuAPILevel11();
		}
		else {
			updateMenu = new UpdateMenuAPILevel1();
		}
		
		return updateMenu;
	}
}
