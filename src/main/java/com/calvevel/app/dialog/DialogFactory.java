/*
 * Static helpers that build confirmation and progress dialogs and show them at once. Each returns
 * the dialog already on screen so the caller can dismiss it later.
 */
package com.calvevel.app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.calvevel.app.R;

public class DialogFactory {
	
	public static Dialog buildConfirmDialog(Context context,
			String question,
			DialogInterface.OnClickListener yesDialogInterfaceOnClickListener,
			DialogInterface.OnClickListener noDialogInterfaceOnClickListener,
			DialogInterface.OnCancelListener onCancelListener){
    	
		return new AlertDialog.Builder(context)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(question)
			.setPositiveButton(R.string.yes, yesDialogInterfaceOnClickListener)
			.setNegativeButton(R.string.no, noDialogInterfaceOnClickListener)
			.setOnCancelListener(onCancelListener)
			.show();
    }
	
	public static Dialog buildConfirmDialog(Context context,
			String question,
			DialogInterface.OnClickListener yesDialogInterfaceOnClickListener){
		
		// Passes null for the no-button and cancel listeners, so "no" just closes the dialog and
		// cancelling runs no callback.
		return DialogFactory.buildConfirmDialog(context, question, yesDialogInterfaceOnClickListener, null, null);
	}
	
	public static Dialog buildProgressDialog(Context context, String title, String message, DialogInterface.OnCancelListener onCancelListener) {

		// The two true flags make the progress indeterminate and let the user cancel it, which
		// runs onCancelListener.
		return ProgressDialog.show(context, title, message, true,true,
				onCancelListener);
	}
	
	public static Dialog buildProgressDialog(Context context, DialogInterface.OnCancelListener onCancelListener) {

		// A translucent dialog holding only a spinner sized to its content; it is cancelable with
		// back, which runs onCancelListener.
		Dialog dialog = new Dialog(context, R.style.TranslucentDialog);	
		dialog.setCancelable(true);
		dialog.setOnCancelListener(onCancelListener);
		dialog.addContentView( new ProgressBar(context), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.show();
	
		return dialog;
	}

}
