// Stand-in for the AT Internet tracker (com.atinternet.tracker): keeps the install referrer, sent with the next hit.
package com.atinternet.tracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class ReferrerReceiver extends BroadcastReceiver {
    private static final String PREFS = "ATPreferencesKey";
    private static final String KEY_REFERRER = "ATReferrer";

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer != null) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_REFERRER, referrer).apply();
        }
    }

    /** The stored referrer, once. */
    static String takeReferrer(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String referrer = prefs.getString(KEY_REFERRER, null);
        if (referrer != null) prefs.edit().remove(KEY_REFERRER).apply();
        return referrer;
    }
}
