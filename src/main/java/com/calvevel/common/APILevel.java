/*
 * Reports whether the running Android SDK level is at least Honeycomb, or at least Gingerbread.
 */
package com.calvevel.common;

import android.os.Build;

public class APILevel {
	public static boolean isNativeActionBar() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean isAPI9() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}
}
