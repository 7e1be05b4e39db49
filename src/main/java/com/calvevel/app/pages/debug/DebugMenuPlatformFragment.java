/*
 * Shows the app's platform configuration as a read-only debug page, listing labelled key/value
 * rows under two section titles, Environnement and then Urls. No layout resource is used;
 * onContentViewCreated builds every row in code into the inherited content container. The build
 * methods read each value from PlatformAppUtil or PlatformConfig once, when the view is created,
 * so later changes show only after the page is recreated. addConfigEntries turns each list into
 * rows and puts separators between them.
 */
package com.calvevel.app.pages.debug;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calvevel.app.R;
import com.calvevel.app.common.BaseGreenScreenFragment;
import com.calvevel.services.utils.PlatformAppUtil;
import com.calvevel.services.utils.PlatformConfig;

import java.util.ArrayList;
import java.util.List;

public class DebugMenuPlatformFragment extends BaseGreenScreenFragment<DebugMenuCommonListener> {

    /**
     * Arguments are an empty bundle; the page takes no parameters.
     */
    public static DebugMenuPlatformFragment newInstance() {
        DebugMenuPlatformFragment debugMenuPlatformFragment = new DebugMenuPlatformFragment();
        Bundle bundle = new Bundle();
        debugMenuPlatformFragment.setArguments(bundle);
        return debugMenuPlatformFragment;
    }

    /**
     * Pairs the label shown in a row's first text view with the value shown in its second.
     */
    public static class ConfigEntry {
        public String key;
        public String value;

        public ConfigEntry(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    public DebugMenuPlatformFragment() {
        super(DebugMenuCommonListener.class);
    }

    /**
     * Rows are inflated and added in onContentViewCreated, so no layout resource id is given here.
     */
    @Override
    public int getContentViewLayoutId() {
        // No contents.
        return 0;
    }

    @NonNull
    @Override
    public String getTitle() {
        return "Plateforme";
    }

    @Override
    public void onContentViewCreated(View view, @Nullable Bundle savedState) {
        // Sections are added in display order: each title comes right before its own rows.
        LayoutInflater inflater = LayoutInflater.from(view.getContext());
        addSectionTitle(inflater, "Environnement");
        addConfigEntries(inflater, buildEnvironmentEntries());
        addSectionTitle(inflater, "Urls");
        addConfigEntries(inflater, buildUrlEntries());
    }

    @Override
    public void onResume() {
        // Tells the listener the page is visible; in DebugMenuManager this re-enables the UI
        // interaction that was disabled when the page was opened.
        super.onResume();
        if (mListener != null) {
            mListener.onDisplayed();
        }
    }

    private void addSectionTitle(LayoutInflater inflater, String title) {
        // Inflated against content with attachToRoot false, so it gets the container's layout
        // params but must be added explicitly on the next lines.
        TextView textView = (TextView) inflater.inflate(R.layout.item_filter_combobox_title, content, false);
        textView.setText(title);
        content.addView(textView);
    }

    /**
     * List order is display order, and each key string becomes the row label exactly as written;
     * 28 URLs are read from PlatformConfig.
     */
    private List<ConfigEntry> buildUrlEntries() {
        List<ConfigEntry> entries = new ArrayList<>();

        entries.add(new ConfigEntry("url_panoramic", PlatformConfig.getUrlPanoramic()));
        entries.add(new ConfigEntry("url_location_by_query", PlatformConfig.getUrlLocationByQuery()));
        entries.add(new ConfigEntry("url_location_by_coordinate", PlatformConfig.getUrlLocationByCoordinate()));
        entries.add(new ConfigEntry("url_categories_menu", PlatformConfig.getUrlCategoriesMenu()));
        entries.add(new ConfigEntry("url_poi_by_id", PlatformConfig.getUrlPoiById()));
        entries.add(new ConfigEntry("url_pois_by_journey", PlatformConfig.getUrlPoisByJourney()));
        entries.add(new ConfigEntry("url_vde_list", PlatformConfig.getUrlVdeList()));
        entries.add(new ConfigEntry("url_suggestion", PlatformConfig.getUrlSuggestion()));
        entries.add(new ConfigEntry("url_style_vecto_base", PlatformConfig.getUrlStyleVectoBase()));
        entries.add(new ConfigEntry("url_log", PlatformConfig.getUrlLog()));
        entries.add(new ConfigEntry("url_log_consent", PlatformConfig.getUrlLogConsent()));
        entries.add(new ConfigEntry("url_multipath_transports", PlatformConfig.getUrlMultiPathTransports()));
        entries.add(new ConfigEntry("url_multipath_routes", PlatformConfig.getUrlMultiPathRoutes()));
        entries.add(new ConfigEntry("url_multipath_roadbook", PlatformConfig.getUrlMultiPathRoadBook()));
        entries.add(new ConfigEntry("url_multipath_transport_modes", PlatformConfig.getUrlMultiPathTransportModes()));
        entries.add(new ConfigEntry("url_vehicles", PlatformConfig.getUrlVehicles()));
        entries.add(new ConfigEntry("url_inventory", PlatformConfig.getUrlInventory()));
        entries.add(new ConfigEntry("url_account", PlatformConfig.getUrlAccount()));
        entries.add(new ConfigEntry("url_gps_routing_server", PlatformConfig.getUrlGPSRoutingServer()));
        entries.add(new ConfigEntry("url_parse", PlatformConfig.getUrlParse()));
        entries.add(new ConfigEntry("url_app_nexus_vde", PlatformConfig.getUrlAppNexusVde()));
        entries.add(new ConfigEntry("url_hotel_rooms", PlatformConfig.getUrlHotelRooms()));
        entries.add(new ConfigEntry("url_panoramic_preview", PlatformConfig.getUrlPanoramicPreview()));
        entries.add(new ConfigEntry("url_ping_pattern", PlatformConfig.getUrlPingPattern()));
        entries.add(new ConfigEntry("url_poi_by_rubrics", PlatformConfig.getUrlPoisByRubric()));
        entries.add(new ConfigEntry("url_universal_poi", PlatformConfig.getUniversalUrlPoi()));
        entries.add(new ConfigEntry("url_universal_address", PlatformConfig.getUniversalUrlAddress()));
        entries.add(new ConfigEntry("url_kurbernetes", PlatformConfig.getUrlKubernetesJson()));

        return entries;
    }

    private void addConfigEntries(LayoutInflater inflater, List<ConfigEntry> entries) {
        for (int i = 0; i < entries.size(); i++) {
            ConfigEntry entry = entries.get(i);

            // Each row is inflated without attaching, filled in, then added to content on its own.
            LinearLayout configItemLayout = (LinearLayout) inflater.inflate(R.layout.fragment_debug_menu_plaform_details_item, content, false);

            TextView configItemLabel = configItemLayout.findViewById(android.R.id.text1);
            configItemLabel.setText(entry.key);

            TextView configItemValue = configItemLayout.findViewById(android.R.id.text2);
            configItemValue.setText(entry.value);

            content.addView(configItemLayout);
            // Separators go only between rows. For 4 entries (i = 0 to 3), separators follow i =
            // 0, 1 and 2, giving 3 in total and none after the last. An empty list adds nothing.
            // attachToRoot true adds each separator directly.
            if (i != entries.size() - 1) {
                inflater.inflate(R.layout.fragment_debug_menu_item_separator, content, true);
            }
        }
    }

    /**
     * Four environment values; String.valueOf shows each boolean flag as "true" or "false".
     */
    private List<ConfigEntry> buildEnvironmentEntries() {
        List<ConfigEntry> entries = new ArrayList<>();

        entries.add(new ConfigEntry("xiti_siteid", PlatformAppUtil.getXitiSiteid()));
        entries.add(new ConfigEntry("xiti_debug", String.valueOf(PlatformAppUtil.isXitiDebug())));
        entries.add(new ConfigEntry("adjust_prod", String.valueOf(PlatformAppUtil.isAdjustProd())));
        entries.add(new ConfigEntry("appnexus_prod", String.valueOf(PlatformAppUtil.isAppNexusProd())));
        return entries;
    }
}
