package com.calvevel.app.ui.animation;

import android.os.Build;

/**
 * Manage activity transition animation class depending on android api level
 *
 */
public class ActivityAnimationBuilder {
	/**
	 * Build transition animation object depending on android api level
	 * 
	 * @return ActivityAnimationBase object
	 */
	public static ActivityAnimationBase build() {
		// Activity.overridePendingTransition exists only from API level 5, so older devices get
		// the base class, whose method does nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
			return new ActivityAnimationEclair();
		else
			return new ActivityAnimationBase();
	}
}
