/*
 * Shows error messages as long toasts from string resources; the overload that takes an exception
 * shows a no-network message instead when the exception is exactly NoEnabledNetworkException.
 */
package com.calvevel.app.ui.error;

import android.content.Context;
import android.widget.Toast;

import com.calvevel.app.R;
import com.calvevel.resource.NoEnabledNetworkException;

public class AppError {

	public static void show(Context context, int errorMessageResId) {
		Toast.makeText(context, errorMessageResId, Toast.LENGTH_LONG).show();
	}

	public static void show(Context context, int errorMessageResId, Exception exception) {
		// The class must match exactly, so a subclass of NoEnabledNetworkException still gets the
		// caller's message.
		if (exception.getClass() == NoEnabledNetworkException.class) {
			Toast.makeText(context, R.string.error_no_network_enabled, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(context, errorMessageResId, Toast.LENGTH_LONG).show();
		}
	}
}
