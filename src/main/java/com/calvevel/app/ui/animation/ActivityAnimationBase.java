package com.calvevel.app.ui.animation;

import android.app.Activity;

/**
 * Global implementation for transition animation with SDK levels below 5
 *
 */
public class ActivityAnimationBase {
	/**
	 * 
	 * @param activity
	 * @param animationShowId
	 * @param animationHideId
	 */
	public void overridePendingTransition(Activity activity, int animationShowId, int animationHideId) {
		
	}
}
