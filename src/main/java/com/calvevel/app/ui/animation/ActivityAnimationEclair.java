package com.calvevel.app.ui.animation;

import android.app.Activity;

/**
 * Specific transition animation for SDK 5 and above
 *
 */
public class ActivityAnimationEclair extends ActivityAnimationBase {
	/**
	 * transition animation
	 */
	@Override
	public void overridePendingTransition(Activity activity, int animationShowId, int animationHideId) {
		// Must be called right after startActivity or finish for the given animations to apply to
		// that transition.
		activity.overridePendingTransition(animationShowId, animationHideId);
	}

}
