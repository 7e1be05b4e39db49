/*
 * Contract for building a contact picker intent and for reading addresses from the picker's
 * result.
 */
package com.calvevel.app.contact;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

public interface ContactInterface {

	Intent getContactPickerIntent();
	
	List<String> getAddress(Activity aActivity, Intent data );

}
