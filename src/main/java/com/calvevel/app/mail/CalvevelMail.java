/*
 * Opens a mail app with a recipient, subject and body already filled in, through a chooser, and
 * shows an app error when no activity can take the intent. The intent uses a mailto: URI. It
 * switches to a plain-text send when no installed activity resolves mailto.
 */
package com.calvevel.app.mail;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.calvevel.app.R;
import com.calvevel.app.ui.error.AppError;

import java.util.List;

public class CalvevelMail {

	public static void sendMail(Context context, final String email, final String subject, final String body) {

		final Intent intent = createEmailIntent(context, email, subject, body);

		try {
			// The chooser title comes from a string resource. Only ActivityNotFoundException is
			// caught, and it is shown through AppError instead of being thrown on.
			context.startActivity(Intent.createChooser(intent, context.getText(R.string.intent_email)));
		} catch (final ActivityNotFoundException e) {
			AppError.show(context, R.string.error_mail_client_not_found);
		}
	}

	private static Intent createEmailIntent(final Context context, final String email, final String subject,
			final String body) {

		// Null arguments become empty strings, so neither the URI nor the send extras carry null.
		final String finalEmail = email != null ? email : "";
		final String finalSubject = subject != null ? subject : "";
		final String finalBody = body != null ? body : "";

		Intent intent = new Intent(Intent.ACTION_SENDTO);
		// Each part is percent-encoded, so a subject like "A&B" becomes "A%26B" and cannot split
		// the query.
		String uriText = "mailto:" + Uri.encode(finalEmail) + "?subject=" + Uri.encode(finalSubject) + "&body="
				+ Uri.encode(finalBody);

		Uri uri = Uri.parse(uriText);

		intent.setData(uri);

		List<ResolveInfo> emailApps = context.getPackageManager().queryIntentActivities(intent, 0);

		// No app handles mailto: fall back to a generic send intent
		if (emailApps.isEmpty()) {
			intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");

			intent.putExtra(Intent.EXTRA_EMAIL, new String[] { finalEmail });
			intent.putExtra(Intent.EXTRA_SUBJECT, finalSubject);
			intent.putExtra(Intent.EXTRA_TEXT, finalBody);
		}

		return intent;
	}
}
