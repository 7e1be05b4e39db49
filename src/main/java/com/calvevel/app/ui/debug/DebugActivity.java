/*
 * Lists the debug screens by simple class name and starts the one tapped.
 */
package com.calvevel.app.ui.debug;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calvevel.app.R;

/**
 * Debug menu, opened by searching "#debug": one line a debug screen.
 */
public class DebugActivity extends Activity {

    /**
     * Row order follows this array, and a tapped row's position indexes it directly, so labels and
     * screens stay in step.
     */
    private static final Class<?>[] SCREENS = {DebugSelectPlatform.class, DebugSharedPreferences.class, DebugSmartAd.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.debug);
        ListView listView = (ListView) findViewById(android.R.id.list);
        String[] names = new String[SCREENS.length];
        for (int i = 0; i < SCREENS.length; i++) {
            // The simple class name is the row label, so renaming a screen class changes its
            // label.
            names[i] = SCREENS[i].getSimpleName();
        }
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position picks the class from SCREENS, so each row opens the screen it
                // is labelled with.
                startActivity(new Intent(DebugActivity.this, SCREENS[position]));
            }
        });
    }
}
