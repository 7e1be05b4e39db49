/*
 * Records in private shared preferences, under a fixed file name, which activity was last resumed
 * and when. OnResume writes both values and OnPause reads them back from the same file, so OnPause
 * only sees real values after OnResume has run.
 */
package com.calvevel.app.tag;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

public class TagActivity {

    private static final String XITITag = "XITITagActivity";

    /**
     * Each constant carries the preference key string that toString returns.
     */
    public enum SPKey {
        ActivityName("activity_name"),
        LastViewDate("last_view_date");

        private final String name;

        SPKey(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public static void OnResume(Activity activity, Context ctx) {
        Date dateNow = new Date();

        SharedPreferences settings = ctx.getSharedPreferences(XITITag.toString(), Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsPrivateEditor = settings.edit();
        prefsPrivateEditor.putString(SPKey.ActivityName.toString(), activity.toString());
        prefsPrivateEditor.putLong(SPKey.LastViewDate.toString(), dateNow.getTime());
        // commit writes synchronously, so both values are stored before OnResume returns.
        prefsPrivateEditor.commit();
    }

    public static void OnPause(Activity activity, Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(XITITag.toString(), Context.MODE_PRIVATE);
        // If OnResume never stored anything, the defaults apply: a fixed placeholder name and 0,
        // which Date turns into the epoch.
        String activityName = settings.getString(SPKey.ActivityName.toString(), "unknow activity");
        long milliDate = settings.getLong(SPKey.LastViewDate.toString(), 0);
        Date dateActivityStart = new Date(milliDate);
    }
}
