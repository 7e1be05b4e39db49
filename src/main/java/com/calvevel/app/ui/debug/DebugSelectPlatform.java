/*
 * Shows a spinner of every Platform constant, saves the chosen one under the PLATFORM string
 * preference, and lists the URLs and app settings read from PlatformConfig and PlatformAppConfig.
 * onCreate builds the spinner in Platform.values() order, selects the stored platform, then fills
 * both lists. Each later selection runs onItemSelected, which writes the new name, clears the
 * resource manager and rebuilds both lists. The spinner position stands in for the enum ordinal,
 * so the list and both lookups must keep Platform.values() order.
 */
package com.calvevel.app.ui.debug;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import com.calvevel.PlatformConfig;
import com.calvevel.PlatformConfig.Platform;
import com.calvevel.app.PlatformAppConfig;
import com.calvevel.app.R;
import com.calvevel.app.ResourceManagerHelper;
import com.calvevel.preference.PreferencesHelper;
import com.calvevel.preference.StringPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DebugSelectPlatform extends Activity implements OnItemSelectedListener {

    /**
     * Obtained with the application context in onCreate; it is read for the initial selection and
     * written on every spinner change.
     */
    private PreferencesHelper mPreferencesHelper;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPreferencesHelper = PreferencesHelper.getInstance(getApplicationContext());

        setContentView(R.layout.debug_select_platform);

        Spinner platformSpinner = (Spinner) findViewById(R.id.platform_list);

        List<String> platformList = new ArrayList<String>();

        // Labels come from toString() in ordinal order, so position 0 is Platform.values()[0] and
        // so on; onItemSelected relies on this to map a position back to a constant.
        for (Platform platform : Platform.values()) {
            platformList.add(platform.toString());
        }

        ArrayAdapter<String> platformListAdapter = new ArrayAdapter<String>(this,
                                android.R.layout.simple_spinner_item, platformList);

        platformListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        platformSpinner.setAdapter(platformListAdapter);

        String selectedPlatformName = mPreferencesHelper.getString(StringPrefs.PLATFORM);
        // valueOf matches the constant's name(), which is what onItemSelected stores, not the
        // toString() label shown; a stored name that matches no constant throws
        // IllegalArgumentException and a null one throws NullPointerException, and either ends
        // onCreate.
        int selectedPlatformOrdinal = Platform.valueOf(selectedPlatformName).ordinal();
        platformSpinner.setSelection(selectedPlatformOrdinal);
        // The listener is attached after setSelection, so no handler is registered when the
        // preselection call is made.
        platformSpinner.setOnItemSelectedListener(this);

        // Filled once from the configuration as it stands at creation; onItemSelected refills them
        // after a change.
        updateAppPropertiesListView();
        updateSdkPropertiesListView();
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
     * Fills the sdk properties ListView.
     */
    private void updateSdkPropertiesListView() {
        ListView sdkPropertiesListView = (ListView) findViewById(R.id.sdk_properties_list);
        sdkPropertiesListView.setAdapter(createSdkPropertiesListAdapter());
    }

    /**
     * Fills the app properties ListView.
     */
    private void updateAppPropertiesListView() {
        ListView appPropertiesListView = (ListView) findViewById(R.id.app_properties_list);
        appPropertiesListView.setAdapter(createAppPropertiesListAdapter());
    }

    /**
     * Creates the simple adapter used to display the parameters to the user.
     * 
     * @return the adapter responsible for the displayed content
     */
    public SimpleAdapter createSdkPropertiesListAdapter() {
        // Map keys shared by add and the SimpleAdapter below: "title" goes to text1 and "message"
        // goes to text2 of each two-line row.
        String[] from = new String[] {
                "title", "message"
        };
        // One map per row, in the order the add calls run, which is also the display order.
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

        add(data, from, "url_panoramic", PlatformConfig.getInstance(this).getUrlPanoramic());
        add(data, from, "url_configuration", PlatformConfig.getInstance(this)
                .getUrlConfiguration());
        add(data, from, "url_crashlogs", PlatformConfig.getInstance(this).getUrlCrashlogs());
        add(data, from, "url_location_by_query", PlatformConfig.getInstance(this)
                .getUrlLocationByQuery());
        add(data, from, "url_location_by_coordinate", PlatformConfig.getInstance(this)
                .getUrlLocationByCoordinate());
        add(data, from, "url_menu_and_categories", PlatformConfig.getInstance(this)
                .getUrlMenuAndCategories());
        add(data, from, "url_poi_by_id", PlatformConfig.getInstance(this).getUrlPoiById());
        add(data, from, "url_pois_by_app", PlatformConfig.getInstance(this).getUrlPoisByApp());
        add(data, from, "url_pois_by_rubric_id", PlatformConfig.getInstance(this)
                .getUrlPoisByRubricId());
        add(data, from, "url_pois_by_thematic_id", PlatformConfig.getInstance(this)
                .getUrlPoisByThematicId());
        add(data, from, "url_route", PlatformConfig.getInstance(this).getUrlRoute());
        add(data, from, "url_suggestion", PlatformConfig.getInstance(this).getUrlSuggestion());
        add(data, from, "url_tile", PlatformConfig.getInstance(this).getUrlTile());
        add(data, from, "url_tile_tornik", PlatformConfig.getInstance(this).getUrlTileTornik());

        // simple_list_item_2 provides text1 and text2; the from array and this id array pair up by
        // index.
        return new SimpleAdapter(this, data,
                android.R.layout.simple_list_item_2, from,
                new int[] {
                        android.R.id.text1, android.R.id.text2
                });
    }

    /**
     * Creates the simple adapter used to display the parameters to the user.
     * 
     * @return the adapter responsible for the displayed content
     */
    public SimpleAdapter createAppPropertiesListAdapter() {
        String[] from = new String[] {
                "title", "message"
        };
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

        add(data, from, "xiti_siteid", PlatformAppConfig.getInstance(this).getXitiSiteid());
        // Boolean settings go through String.valueOf, so add receives text such as "true" or
        // "false".
        add(data, from, "xiti_debug", String.valueOf(PlatformAppConfig.getInstance(this)
                .isXitiDebug()));
        add(data, from, "smartad_prod", String.valueOf(PlatformAppConfig.getInstance(this)
                .isSmartadProd()));
        add(data, from, "smartad_log", String.valueOf(PlatformAppConfig.getInstance(this)
                .isSmartadLog()));

        return new SimpleAdapter(this, data,
                android.R.layout.simple_list_item_2, from,
                new int[] {
                        android.R.id.text1, android.R.id.text2
                });
    }

    /**
     * Method that puts the parameter name/value in the list.
     * 
     * @param data
     *            the list in which to add the parameter
     * @param from
     *            the title and message structures
     * @param name
     *            the title of the parameter
     * @param value
     *            the value of the parameter
     */
    private void add(List<Map<String, Object>> data, String[] from, String name, String value) {
        // Identify the parameter
        Map<String, Object> map = new HashMap<String, Object>(2);
        // from must hold at least two keys, matching the adapter's "title" and "message"; a
        // shorter array throws ArrayIndexOutOfBoundsException.
        map.put(from[0], name);
        map.put(from[1], value);
        data.add(map);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
        // pos indexes values() directly because the spinner list was built from values() in the
        // same order; for example, position 2 selects the constant with ordinal 2.
        Platform selectedPlatform = Platform.values()[pos];
        // name() is stored so the valueOf lookup in onCreate finds it again.
        mPreferencesHelper.set(StringPrefs.PLATFORM, selectedPlatform.name());
        // Runs after the new platform is stored and before the lists are rebuilt.
        clearAppCache();
        // New adapters are created, so every displayed value is fetched again after the change.
        updateAppPropertiesListView();
        updateSdkPropertiesListView();
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
        // nothing to do
    }
    
    /**
     * Clears the application resource manager.
     */
    private void clearAppCache() {
        ResourceManagerHelper.getResourceManager(DebugSelectPlatform.this).clear(DebugSelectPlatform.this);
    }
}
