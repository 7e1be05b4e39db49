/*
 * Maps each help message to an HTML file name and passes it to ToastMessage for display; a null
 * message shows nothing.
 */
package com.calvevel.app.ui.help;

import android.app.Activity;
import android.content.Context;

import com.calvevel.app.ui.toast.ToastMessage;

public class InteractiveHelp {

	public enum Message {
		welcome, goto_roadbook
	};

	public static void show(Activity activity, Context context, Message message) {
		if (message == Message.welcome) {
			ToastMessage.showHtmlFile(activity, context, "welcome.html");

		} else if (message == Message.goto_roadbook) {
			ToastMessage.showHtmlFile(activity, context, "goto_roadbook.html");
		}
	}
}
