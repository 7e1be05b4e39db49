/*
 * Reports whether a map tap hit the user-location puck: it projects the tapped coordinate to a
 * screen pixel and queries the three location component layers there, and any rendered feature
 * counts as a hit. It also exposes the shadow layer id, which is used elsewhere as a reference
 * layer.
 */
package com.calvevel.map;

import android.graphics.PointF;

import com.mapbox.geojson.Feature;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.calvevel.utils.Logger;

import java.util.List;

public final class LocationLayerUtils {

	private static final String LOCATION_BACKGROUND_LAYER = "mapbox-location-background-layer";
	private static final String LOCATION_FOREGROUND_LAYER = "mapbox-location-foreground-layer";
	private static final String LOCATION_BEARING_LAYER = "mapbox-location-bearing-layer";

	public static String locationShadowLayerId() {
		return "mapbox-location-shadow-layer";
	}

	public static boolean isLocationClicked(MapboxMap mapboxMap, LatLng latLng) {
		Logger.d("Check map click on location");
		PointF pixel = mapboxMap.getProjection().toScreenLocation(latLng);
		List<Feature> features = mapboxMap.queryRenderedFeatures(pixel
				, LOCATION_BACKGROUND_LAYER
				, LOCATION_FOREGROUND_LAYER
				, LOCATION_BEARING_LAYER);

		// A hit on any of the three layers is enough.
		return !features.isEmpty();
	}
}
