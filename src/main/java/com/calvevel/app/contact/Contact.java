/*
 * Forwards both contact operations to one fixed ContactAPILevel5 instance, so callers depend only
 * on ContactInterface.
 */
package com.calvevel.app.contact;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

public class Contact implements ContactInterface {

	private ContactInterface mContact = new ContactAPILevel5();
	
	public Contact() {
	}

	@Override
	public Intent getContactPickerIntent() {
		return mContact.getContactPickerIntent();
	}

	@Override
	public List<String> getAddress(Activity aActivity, Intent data) {
		return mContact.getAddress(aActivity, data);
	}
	
}
