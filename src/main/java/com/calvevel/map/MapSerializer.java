/*
 * Converts a map controller's center, zoom, view mode and background POI URL into a string map and
 * applies such a map back. serialize always writes all five keys, whose names come from
 * Key.toString. deserialize applies only the keys that are present: the center and zoom are
 * restored only when latitude, longitude and zoom are all present. The view mode is stored as its
 * enum ordinal, so reordering MapViewMode constants changes what stored values mean.
 */
package com.calvevel.map;

import com.calvevel.geo.GeoPoint;
import com.calvevel.map.MapView.MapController;

import java.util.HashMap;
import java.util.Map;

/**
 * Allows to serialize/deserialize all informations that needs to be persisted about the map.
 */
public class MapSerializer {

    /**
     * Serializable objects keys
     */
    public enum Key {
        LATITUDE("latitude"), LONGITUDE("longitude"), ZOOM("zoom"),
        VIEWMODE("viewmode"), BACKGROUND_POI_RESOURCE_URL("background_poi_resource_url");

        /**
         * Lowercase text used as the actual map key.
         */
        private final String name;

        Key(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Serialize the map
     * 
     * @param mapController The map controller
     * @return The map into a Map<String, String>
     */
    public static Map<String, String> serialize(MapController mapController) {
        Map<String, String> serialized = new HashMap<String, String>();

        serialized.put(Key.LATITUDE.toString(), Double.toString(mapController.getCenter().latitude));
        serialized.put(Key.LONGITUDE.toString(), Double.toString(mapController.getCenter().longitude));
        serialized.put(Key.ZOOM.toString(), Integer.toString(mapController.getZoom()));
        // Stores the index, not the name: HYBRID is stored as "1".
        serialized.put(Key.VIEWMODE.toString(), Integer.toString(mapController.getMapViewMode().ordinal()));
        String bgPOI = mapController.getBackgroundPOIResourceURL();
        // A missing URL is written as the text "null", which deserialize recognises and skips.
        if (bgPOI == null) {
            serialized.put(Key.BACKGROUND_POI_RESOURCE_URL.toString(), "null");
        } else {
            serialized.put(Key.BACKGROUND_POI_RESOURCE_URL.toString(), bgPOI);
        }

        return serialized;
    }

    /**
     * Deserialize the map
     * 
     * @param mapController The map controller
     * @param serialized The Map<String, String> to deserialize
     */
    public static void deserialize(MapController mapController, Map<String, String> serialized) {
        // A value that does not parse throws NumberFormatException, after any earlier setter has
        // already run.
        if (serialized.containsKey(Key.LATITUDE.toString()) && serialized.containsKey(Key.LONGITUDE.toString())
                && serialized.containsKey(Key.ZOOM.toString())) {
            Double lat = Double.parseDouble(serialized.get(Key.LATITUDE.toString()));
            Double lon = Double.parseDouble(serialized.get(Key.LONGITUDE.toString()));
            GeoPoint center = new GeoPoint(lon, lat);
            // The center is applied before the zoom.
            mapController.setCenter(center);
            Integer zoom = Integer.parseInt(serialized.get(Key.ZOOM.toString()));
            mapController.setZoom(zoom);
        }
        if (serialized.containsKey(Key.VIEWMODE.toString())) {
            Integer value = Integer.parseInt(serialized.get(Key.VIEWMODE.toString()));
            // The stored ordinal indexes values() directly; a number outside the range throws.
            mapController.setMapViewMode(MapViewMode.values()[value]);
        }
        if (serialized.containsKey(Key.BACKGROUND_POI_RESOURCE_URL.toString())) {
            String bgPOI = serialized.get(Key.BACKGROUND_POI_RESOURCE_URL.toString());

            // No popup is opened for the "null" marker.
            if (!bgPOI.equals("null"))
                mapController.openBackgroundPopUp(bgPOI);
        }
    }
}
