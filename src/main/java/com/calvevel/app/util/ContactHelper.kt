/*
 * Reads device contacts from `ContactsContract.Data` through the content resolver and turns each
 * row into a contact `Suggestion` carrying name, one-line address and thumbnail URI. Two entry
 * points build the SQL selection: a name search and a listing of starred contacts with addresses.
 * Both go through `queryContacts`. The remaining methods keep in preferences whether the user
 * chose to allow contact access and how often it was asked. A test can set `contactResolverTester`
 * so its cursor replaces the resolver query.
 */
package com.calvevel.app.util

import android.content.Context
import android.database.Cursor
import android.provider.ContactsContract
import androidx.annotation.VisibleForTesting
import com.calvevel.utils.PermissionHelper
import com.calvevel.utils.PreferencesHelper
import com.calvevel.utils.TextFormatUtil
import com.calvevel.webservices.resource.json.Suggestion

object ContactHelper {
    private const val MAX_ASK_COUNT = 5

    @VisibleForTesting
    var contactResolverTester: ContactResolverTester? = null

    /**
     * A tester cursor wins over the real query, and a null cursor from the resolver yields an
     * empty list.
     */
    private fun queryContacts(context: Context, selection: String?, highlight: String?): List<Suggestion> {
        val cursor = contactResolverTester?.cursor ?: context.contentResolver.query(
            ContactsContract.Data.CONTENT_URI,
            arrayOf(ContactsContract.Data.DISPLAY_NAME, ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, ContactsContract.Data.PHOTO_THUMBNAIL_URI),
            selection,
            null,
            null
        ) ?: return emptyList()

        // Every element is the same cursor moved one row ahead, so the values are read inside
        // `map`. `toList` must run before `close`.
        val suggestions = generateSequence { if (cursor.moveToNext()) cursor else null }
            .map {
                val name = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME))
                // A null address becomes empty, and line breaks in multi-line addresses become ",
                // ".
                val address = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS))
                    .orEmpty().replace("\n", ", ")
                val imageURL = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.PHOTO_THUMBNAIL_URI))

                // Only a name search passes highlight text, which goes through
                // `TextFormatUtil.addItalicToMatchedText` for both name and address.
                val suggestion = if (highlight == null) {
                    Suggestion(name, address, Suggestion.Type.contact)
                } else {
                    Suggestion(
                        TextFormatUtil.addItalicToMatchedText(name, highlight),
                        TextFormatUtil.addItalicToMatchedText(address, highlight),
                        Suggestion.Type.contact
                    )
                }
                suggestion.apply {
                    brandIconUrl = imageURL
                }
            }
            .toList()
        cursor.close()
        return suggestions
    }

    @JvmStatic
    fun allowAccessContact(context: Context, allowed: Boolean) {
        PreferencesHelper.getInstance(context).saveAccessContactAllowed(allowed)
    }

    @JvmStatic
    fun clearPreference(context: Context) {
        PreferencesHelper.getEditor(context)
            .clearAccessContactAllowed()
            .saveNumberAskedAccessContactPermission(0)
            .commit()
    }

    @JvmStatic
    fun getAllContact(context: Context,  query: String): List<Suggestion> {

        // Strips % and ' and surrounding whitespace before requiring at least two characters, so
        // "'a%" becomes "a" and returns an empty list.
        if (query.replace("[%']".toRegex(), "").trim { it <= ' ' }.length < 2) return emptyList()

        val matchedQuery = query.replace("[%']".toRegex(), "").trim { it <= ' ' }
        // Prefixing a space to the display name and matching "% query%" means the query must begin
        // a word: " Jean Dupont" matches "Dup" but not "upont". Only postal-address rows are
        // returned.
        val selection = "' ' || ${ContactsContract.Data.DISPLAY_NAME} " +
                "LIKE '% $matchedQuery%' AND ${ContactsContract.Data.MIMETYPE} = " +
                "'${ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE}'"

        return queryContacts(context, selection, matchedQuery)
    }

    @JvmStatic
    fun getAllStarredContact(context: Context): List<Suggestion> {
        // Keeps only starred contacts whose postal-address row has a non-empty formatted address,
        // with no highlighting.
        val selection = "${ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS} " +
                "IS NOT NULL AND ${ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS} != '' " +
                "AND ${ContactsContract.Data.MIMETYPE} = " +
                "'${ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE}' AND " +
                "${ContactsContract.Data.STARRED} = 1"
        return queryContacts(context, selection, null)
    }

    @JvmStatic
    fun hasAlreadyAskedAccessContact(context: Context): Boolean {
        val helper = PreferencesHelper.getInstance(context)
        // True once a choice is stored, or once the ask count equals exactly `MAX_ASK_COUNT`.
        return helper.doesAccessContactAllowedValueExist() ||
                helper.numberAskedAccessContactPermission == MAX_ASK_COUNT
    }

    @JvmStatic
    fun isAccessContactAllowed(context: Context): Boolean {
        // Both the stored preference and the `PermissionHelper` check must pass.
        return PreferencesHelper.getInstance(context)
            .isAccessContactAllowed && PermissionHelper.checkForReadContactPermission(context)
    }

    @JvmStatic
    fun notifyAskedAccessContactPermission(context: Context) {
        PreferencesHelper.getInstance(context).run {
            // Each call adds one to the stored count checked by `hasAlreadyAskedAccessContact`.
            saveNumberAskedAccessContactPermission(this.numberAskedAccessContactPermission + 1)
        }
    }

    /**
     * Lets tests supply a cursor in place of the content resolver query.
     */
    interface ContactResolverTester {
        val cursor: Cursor
    }
}
