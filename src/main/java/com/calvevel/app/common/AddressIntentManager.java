/*
 * Pulls a destination address out of an incoming VIEW intent. extractAddressFromIntent tries three
 * sources in turn and stops at the first non-null result: a geo: URI query, a contact
 * postal-address item, then a browsable map URL's daddr parameter. When an address is found, it
 * replaces the activity's intent with an empty one, so a later call on the same activity returns
 * null.
 */
package com.calvevel.app.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import java.util.Set;

public class AddressIntentManager {
	
	public static String extractAddressFromIntent(Intent intent, Activity activity) {
		String address = null;

		String action = intent.getAction();
		if (action != null && action.equals(Intent.ACTION_VIEW)) {
			address = extractAddressFromIntentWithGeoScheme(intent);

			if (address == null) {
				address = extractAddressFromIntentWithPostalAddressMimeType(intent, activity);
			}

			if (address == null) {
				address = extractAddressFromIntentWithBrowsableGoogleMapsUrl(intent);
			}
		}

		if (address != null) {
			// Invalidate the current intent in order to avoid using the address twice.
			activity.setIntent(new Intent());
		}

		return address;
	}

	private static String extractAddressFromIntentWithBrowsableGoogleMapsUrl(Intent intent) {
		String address = null;

		Set<String> categories = intent.getCategories();
		Uri uri = intent.getData();
		if (categories != null && categories.size() > 0 && categories.contains(Intent.CATEGORY_BROWSABLE)
						&& uri != null) {
			String host = uri.getHost();

			if (host != null && host.contains("maps.google.")) {
				address = uri.getQueryParameter("daddr");

				if (address != null) {
					// Split the address because it contains something like "<the address>@<the latitude>,<the
					// longitude>,<the zoom level>z"
					String addressNotWellFormed = address;
					address = addressNotWellFormed.split("@")[0];

					Log.i("com.calvevel.app.intent.address", address);
				}
			}
		}

		return address;
	}

	private static String extractAddressFromIntentWithGeoScheme(Intent intent) {
		String address = null;

		String scheme = intent.getScheme();
		Uri uri = intent.getData();
		if (scheme != null && scheme.equals("geo") && uri != null) {
			String query = uri.getQuery();

			// A geo URI may carry only coordinates, without any query
			if (query != null) {
				// Only the first "q=" is removed, so "q=1 Main St" becomes "1 Main St"; any other
				// query parameters stay in the returned text.
				address = query.replaceFirst("q=", "");
			}
		}

		return address;
	}

	private static String extractAddressFromIntentWithPostalAddressMimeType(Intent intent, Context context) {
		String address = null;

		// resolveType returns the intent's explicit type or, for a content URI, the type its
		// content provider reports.
		String mimeType = intent.resolveType(context);
		if (mimeType != null && mimeType.equals("vnd.android.cursor.item/postal-address_v2")) {
			Uri contactUri = intent.getData();
			String[] projection = new String[] { ContactsContract.CommonDataKinds.StructuredPostal.DATA };

			Cursor cursor = context.getContentResolver().query(contactUri, projection, null, null, null);
			if (cursor != null) {
				try {
					// Only the first row is read; an empty cursor leaves the address null, and the
					// finally block closes the cursor either way.
					if (cursor.moveToFirst()) {
						int column = cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.DATA);

						address = cursor.getString(column);
					}
				} finally {
					cursor.close();
				}
			}
		}

		return address;
	}

}
