/*
 * Checks that a view intent on a contacts data row parses into a PostalAddressDeepLink whose query
 * is the row's address, and that a web URL parses to null. A test provider registered under the
 * contacts authority answers every query with the same single address row, so the row id in the
 * URI does not matter.
 */
package com.calvevel.app.deeplink.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PostalAddressDeepLinkTest {

    /** The contacts provider, holding one postal address. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * The same postal-address item type is returned for every URI, whatever its id.
         */
        @Override public String getType(Uri uri) { return StructuredPostal.CONTENT_ITEM_TYPE; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor's columns are the caller's projection, so the single value fills the
            // first column the parser asks for.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {"10 rue de Rivoli, Paris"});
            return cursor;
        }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void aContactAddressIntentBecomesAnAddressSearch() {
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("content://com.android.contacts/data/7"));

        PostalAddressDeepLink link = (PostalAddressDeepLink) DeepLinkParser.parse(RuntimeEnvironment.getApplication(), view);
        assertEquals("10 rue de Rivoli, Paris", link.getQuery());
        // An https URL has no contacts row behind it, and here it parses to null.
        assertNull(DeepLinkParser.parse(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_VIEW, Uri.parse("https://fr.calvevel.com/"))));
    }
}
