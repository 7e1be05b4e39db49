/*
 * Lets the user pick a postal address from the device contacts and reads back the formatted
 * addresses of the chosen entry.
 */
package com.calvevel.app.contact;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ContactAPILevel5 implements ContactInterface {

	@Override
	public Intent getContactPickerIntent() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_TYPE);
		return intent;
	}

	@Override
	public List<String> getAddress(Activity aActivity, Intent data) {
		List<String> lAddress = new ArrayList<String>();

		final Uri contactUri = data.getData();
		Cursor contactCursor = aActivity.managedQuery(contactUri, null, null, null, null);
		try {
			// Every row of the returned cursor is read, and newlines become spaces so each address
			// fits on one line; a two-line address "1 Main St" / "Town" becomes "1 Main St Town".
			// A null address or a missing column throws, which is logged, and the addresses read
			// so far are returned.
			if (contactCursor.moveToFirst()) {
				final String addressCol = ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS;
				do {
					final int dataIdx = contactCursor.getColumnIndexOrThrow(addressCol);
					String rawAddress = contactCursor.getString(dataIdx).replace('\n', ' ');
					lAddress.add(rawAddress);
				} while (contactCursor.moveToNext());
			}
		} catch (Exception ex) {
			Log.e(ContactAPILevel5.class.getSimpleName(), "Failed getAddress", ex);
		}
		
		return lAddress;
	}
	
}
