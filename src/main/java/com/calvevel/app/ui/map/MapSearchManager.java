/*
 * Keeps the user's last searched text in a private shared-preferences file, so it can be read back
 * later.
 */
package com.calvevel.app.ui.map;

import android.content.Context;
import android.content.SharedPreferences;

import com.calvevel.app.sharedpreferences.CSharedPreferences;

public class MapSearchManager {

    public static String getSearchedText(Context context) {
        SharedPreferences sp = context.getSharedPreferences(CSharedPreferences.SharedPrefFile.search_layer.toString(),Context.MODE_PRIVATE);
        // Returns "" when nothing has been saved yet, so callers never get null from an empty
        // file.
        return sp.getString(CSharedPreferences.SharedPrefKey.searched_text.toString(), "");
    }

    public static void saveSearchedText(Context context, String searchedText) {
        SharedPreferences sp = context.getSharedPreferences(CSharedPreferences.SharedPrefFile.search_layer.toString(),Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(CSharedPreferences.SharedPrefKey.searched_text.toString(), searchedText);
        // commit writes to storage synchronously before returning, so a read right after sees the
        // new text.
        edit.commit();
    }
}
