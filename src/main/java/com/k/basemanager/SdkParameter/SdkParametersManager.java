/*
 * Keeps SDK parameters fetched over HTTP in one shared preferences file, each key carrying the
 * common prefix. update checks whether the stored interval has passed since the last_update stamp;
 * if so, it starts a new thread that fetches parameters. Only when a result is present does it
 * remove every prefixed key with flush and then write the new set with insert. insert turns each
 * entry's string value into the type the entry names and ends by writing a fresh last_update
 * stamp, which restarts the interval. debug logs every stored entry.
 */
package com.k.basemanager.SdkParameter;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.common.base.Optional;
import com.k.basemanager.Logger;
import com.k.basemanager.OkHttp.Client.SdkParametersHttpClient;

import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkParametersManager extends ParametersInterface
{
    public SdkParametersHttpClient mClient;
    public Logger mLogger;

    public SdkParametersManager(SdkParametersHttpClient client, Logger logger) {
        mClient = client;
        mLogger = logger;
    }

    /**
    * Clean current SDK parameters
    * @param context android context
     */
    final void flush(Context context)
    {
        // Keys are matched with contains rather than startsWith, so any key holding the prefix is
        // removed, including last_update and config_update_interval; until insert writes a new
        // stamp, shouldUpdate reports an update is due.
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
        Map<String,?> prefs = sharedPref.getAll();

        for(Map.Entry<String,?> entry : prefs.entrySet())
        {
            String key = entry.getKey();
            if (key.contains(SHARED_PREFERENCE_SDK_PARAMETERS_PREFIX))
                sharedPref.edit().remove(key).apply();
        }
    }

    /**
     * Is SDK parameters update needed
     * @param context android context
     * @return true when update is needed otherwise false
     */
    private boolean shouldUpdate(Context context)
    {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
        // Defaults to seven days (604,800,000 ms) until a long parameter named
        // config_update_interval has been stored by insert.
        long update_interval = sharedPref.getLong(
            SHARED_PREFERENCE_SDK_PARAMETERS_PREFIX + "config_update_interval",
            TimeUnit.DAYS.toMillis(7)
        );
        // -1 means no stamp has ever been written.
        long last_update_long = sharedPref.getLong(
            SHARED_PREFERENCE_SDK_PARAMETERS_PREFIX + "last_update",
            -1
        );
        Date last_update = new Date(last_update_long);
        Date now = new Date();
        long delta = now.getTime() - last_update.getTime();

        // A missing stamp forces an update. For example, last_update 1,000 and now 604,801,000
        // give a delta of 604,800,000, which equals the default interval, so an update is due. A
        // clock set backwards gives a negative delta, which means no update.
        return ((last_update_long == -1) || (delta >= update_interval));
    }

    /**
     * Log SDK parameters
     * @param context android context
     */
    public void debug(Context context)
    {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
        Map<String,?> prefs = sharedPref.getAll();

        // Every entry is written at error level, whatever its type.
        mLogger.e("current parameters");
        for(Map.Entry<String,?> entry : prefs.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            // A string set from a string_dictionary entry prints through the set's own toString.
            mLogger.e("Key = " + key + ", Value = " + value.toString());
        }
        mLogger.e("######################");
    }

    /**
     * Insert SDK parameters
     * @param context android context
     * @param parameters sdk parameters
     */
    public void insert(Context context, SdkParameters parameters)
    {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
        // Entries are handled in index order from 0 to size minus 1, each with its own editor and
        // apply, so entries written before a failing one stay written.
        int i = 0;

        while (i != parameters.size())
        {
            SdkParameters.SdkParameterEntry param = parameters.get(i);
            // Stays null for an unknown type, malformed JSON or a failed number parse, so nothing
            // is applied for that entry.
            SharedPreferences.Editor preferencesEditor = null;

            try {
            switch (param.getType()) {
                // parseBoolean never throws; anything but "true" in any case becomes false. The
                // int, long and float parsers throw NumberFormatException, which is caught below.
                // Only that entry is skipped; the loop goes on and the last_update stamp is
                // written.
                case "bool":
                    preferencesEditor = sharedPref.edit().putBoolean(
                        SHARED_PREFERENCE_SDK_PARAMETERS_PREFIX + param.getKey(),
                        Boolean.parseBoolean(param.getValue())
                    );
                    break;
                case "int":
                    preferencesEditor = sharedPref.edit().putInt(
                        SHARED_PREFERENCE_SDK_PARAMETERS_PREFIX + param.getKey(),
                        Integer.parseInt(param.getValue())
                    );
                    break;
                case "long":
                    preferencesEditor = sharedPref.edit().putLong(
                        SHARED_PREFERENCE_SDK_PARAMETERS_PREFIX + param.getKey(),
                        Long.parseLong(param.getValue())
                    );
                    break;
                case "float":
                    preferencesEditor = sharedPref.edit().putFloat(
                        SHARED_PREFERENCE_SDK_PARAMETERS_PREFIX + param.getKey(),
                        Float.parseFloat(param.getValue())
                    );
                    break;
                case "string":
                    preferencesEditor = sharedPref.edit().putString(
                        SHARED_PREFERENCE_SDK_PARAMETERS_PREFIX + param.getKey(),
                        param.getValue()
                    );
                    break;
                case "string_dictionary":
                    try
                    {
                        Set<String> value_set = new HashSet<>();
                        JSONArray jArray = new JSONArray(param.getValue());
                        int i_v = 0;

                        // Each array element must be an object, and only the value of its first
                        // key is kept. Equal values collapse in the set: [{"a":"x"},{"b":"x"}]
                        // stores {"x"}. An empty object is skipped.
                        while (i_v != jArray.length())
                        {
                            JSONObject entry = jArray.getJSONObject(i_v);
                            Iterator<String> it = entry.keys();

                            if (it.hasNext())
                                value_set.add(entry.getString(it.next()));
                            i_v++;
                        }
                        preferencesEditor = sharedPref.edit().putStringSet(
                            SHARED_PREFERENCE_SDK_PARAMETERS_PREFIX + param.getKey(),
                            value_set
                        );
                    }
                    catch (JSONException e)
                    {
                        mLogger.e("Malformed JSON for string_dictionary. " + e.getMessage());
                    }
                    break;
                default:
                    mLogger.e("Unknown SDK Parameter type");
                    break;
            }
            }
            catch (NumberFormatException e)
            {
                mLogger.e("Malformed number for SDK Parameter. " + e.getMessage());
            }
            if (preferencesEditor != null)
                preferencesEditor.apply();
            i++;
        }
        // Written even when every entry failed, so the next check waits a full interval again.
        sharedPref.edit().putLong(
            SHARED_PREFERENCE_SDK_PARAMETERS_PREFIX + "last_update",
            new Date().getTime()
        ).apply();
    }

    /**
     * Update SDK parameters
     * @param context android context
     */
    public void update(Context context) {
        // The check runs on the calling thread, while the fetch and all writes run on the new
        // thread. Two calls made before insert writes last_update both pass it, and each starts a
        // thread.
        if (shouldUpdate(context)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // If no result is returned, the stored parameters and last_update are left
                    // unchanged, so the next update call tries again.
                    Optional<SdkParameters> parameters = mClient.getSdkParameters();

                    if (parameters.isPresent()) {
                        // flush runs first so keys the server no longer sends do not remain. It
                        // also clears last_update and config_update_interval; insert writes a new
                        // stamp, and the interval comes back only if it is sent again.
                        flush(context);
                        insert(context, parameters.get());
                    }
                }
            }).start();
        }
    }
}
