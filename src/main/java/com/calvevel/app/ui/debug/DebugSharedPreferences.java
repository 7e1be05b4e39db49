/*
 * Debug screen with four buttons and a list of stored preferences. Two buttons set the
 * CalvevelResourceContext save expiration and two force HD or MD map tiles. onCreate wires the
 * buttons, then loadPreferences reads every SharedPrefFile and PreferenceAdapter shows the
 * resulting key/value pairs. The list is loaded only in onCreate and is not refreshed after a
 * button press.
 */
package com.calvevel.app.ui.debug;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;

import com.calvevel.app.CalvevelResourceContext;
import com.calvevel.app.R;
import com.calvevel.app.sharedpreferences.CSharedPreferences.SharedPrefFile;
import com.calvevel.app.ui.map.MapTileDensity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DebugSharedPreferences extends Activity {

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.debug_sharedpreferences);

        // Override CalvevelResourceContext save expiration time to 15 seconds
        Button contextExpirationShort = (Button) findViewById(R.id.context_expiration_15_seconds);
        contextExpirationShort.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The value is in milliseconds: 15 × 1000 = 15000, fifteen seconds.
                CalvevelResourceContext.debugSaveExpirationTime(DebugSharedPreferences.this, 15000L);
            }
        });

        // Override CalvevelResourceContext save expiration time to 1 hour
        Button contextExpirationLong = (Button) findViewById(R.id.context_expiration_1_hour);
        contextExpirationLong.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 60 × 60 × 1000 = 3600000 milliseconds, one hour.
                CalvevelResourceContext.debugSaveExpirationTime(DebugSharedPreferences.this, 3600000L);
            }
        });

        // Override initial tile density configuration to HD
        Button forceHD = (Button) findViewById(R.id.button_force_hd);
        forceHD.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uses the application context rather than the activity.
                MapTileDensity.forceTileHD(getApplicationContext());
            }
        });

        // Override initial tile density configuration to MD
        Button forceMD = (Button) findViewById(R.id.button_force_md);
        forceMD.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MapTileDensity.forceTileMD(getApplicationContext());
            }
        });

        // Handed to PreferenceAdapter, which inflates the row views with it.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        ListView preferencesListView = (ListView) findViewById(R.id.preferences_list);
        List<Preference> preferences = loadPreferences(getApplicationContext());
        PreferenceAdapter preferenceAdapter = new PreferenceAdapter(inflater, preferences);

        preferencesListView.setAdapter(preferenceAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Gathers the entries of every SharedPrefFile, in enum order, into one flat list. Keys from
     * different files are not told apart, so the same key may appear more than once. Within one
     * file the order follows getAll's map iteration.
     */
    private List<Preference> loadPreferences(Context context) {
        List<Preference> preferences = new ArrayList<Preference>();

        for (int i = 0; i < SharedPrefFile.values().length; i++) {
            SharedPrefFile prefsFileId = SharedPrefFile.values()[i];
            // Each file is opened under the constant's toString() in private mode.
            SharedPreferences prefs = context.getSharedPreferences(prefsFileId.toString(),
                    Context.MODE_PRIVATE);

            Map<String, ?> preferencesMap = prefs.getAll();

            for (Map.Entry<String, ?> entry : preferencesMap.entrySet()) {
                String key = entry.getKey();
                Object val = entry.getValue();
                String value = null;

                // A null becomes the text "null" and an empty string becomes "empty", so neither
                // shows as a blank row; other values use toString(), so a stored Boolean shows as
                // "true".
                if (val == null) {
                    value = "null";
                } else {
                    value = val.toString();

                    if ("".equals(value)) {
                        value = "empty";
                    }
                }
                Preference preference = new Preference(key, value);
                preferences.add(preference);
            }
        }
        return preferences;
    }

    /**
     * Key/value pair for one row, set only by the constructor. As a non-static inner class, each
     * instance holds a reference to the enclosing activity.
     */
    class Preference {

        private String mKey;
        private String mValue;

        Preference(String key, String value) {
            mKey = key;
            mValue = value;
        }

        String getKey() {
            return mKey;
        }

        String getValue() {
            return mValue;
        }
    }
}
