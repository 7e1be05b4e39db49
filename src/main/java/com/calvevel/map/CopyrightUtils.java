package com.calvevel.map;

import android.graphics.RectF;

import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.VisibleForTesting;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mapbox.geojson.Feature;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.UiSettings;
import com.calvevel.utils.Logger;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public final class CopyrightUtils {

	/**
	 * Shared by every call. Left and top are never set here, so they keep their initial 0, while
	 * right and bottom are overwritten with the map size on each query; concurrent callers would
	 * share this one rectangle.
	 */
	public static final RectF queryRect = new RectF();

	public static final String COPYRIGHT_LAYER_ID = "calvevel_copyrights";
	public static final String NAMES_PROPERTY = "names";

	@Deprecated
	public static final List<String> defaultCopyrights = Arrays.asList("© Example Maps", "TomTom", "STIF", "Natural Earth", "Geonames");

	@Deprecated
	public static final List<String> photoCopyrights = Arrays.asList("© Example Maps", "IGN");

	@Deprecated

	public static final List<String> trafficCopyrights = Arrays.asList("© Example Maps", "TomTom", "STIF", "Natural Earth", "Geonames");

	public static final String[] DEFAULT_LAYER_IDS = {"copyrights"};

	@Deprecated
	@UiThread
	public static CopyrightCollector getCopyrights(@SuppressWarnings("unused") MapController mapper, MapboxMap mapboxMap) {
		return getCopyrights(mapboxMap);
	}

	@UiThread
	public static CopyrightCollector getCopyrights(MapboxMap mapboxMap) {
		//Collect the copyrights by calling a query on the rendered features.
		CopyrightCollector copyrightCollector = new CopyrightCollector();
		UiSettings uiSettings = mapboxMap.getUiSettings();
		// Sized to the whole map view, so both queries cover everything currently rendered.
		queryRect.right = uiSettings.getWidth();
		queryRect.bottom = uiSettings.getHeight();

		//Layer ids listed in the names property of the copyright layer features
		List<Feature> queryResult = mapboxMap.queryRenderedFeatures(queryRect, COPYRIGHT_LAYER_ID);
		String[] layerIds = extractNames(queryResult);
		if (layerIds == null) {
			//Fall back to the default layer ids
			layerIds = DEFAULT_LAYER_IDS;
		}

		Logger.d("Copyrights : Query features");
		queryResult = mapboxMap.queryRenderedFeatures(queryRect, layerIds);
		copyrightCollector.collectFromFeatures(queryResult);
		return copyrightCollector;
	}

	/**
	 * Extracts the values of the names property of the given features.
	 *
	 * @param queryResult features to read
	 * @return sorted names, or null if there are none
	 */
	@Nullable
	public static String[] extractNames(List<Feature> queryResult) {
		// The TreeSet removes duplicates and sorts the names, e.g. "[\"b\",\"a\"]" and "[\"a\"]"
		// on two features give {"a", "b"}.
		Set<String> sorted = new TreeSet<>();
		JsonParser parser = new JsonParser();
		for (Feature feature : queryResult) {
			if (feature.hasProperty(NAMES_PROPERTY)) {
				parseNames(parser, sorted, feature.getStringProperty(NAMES_PROPERTY));
			}
		}

		return sorted.isEmpty() ? null : sorted.toArray(new String[0]);
	}

	@VisibleForTesting
	public static void parseNames(final JsonParser parser, final Set<String> sorted, String str) {
		// The string must parse to a JSON array of primitive values; any other JSON fails the cast
		// or getAsString and throws.
		final JsonArray items = (JsonArray) parser.parse(str);
		for (JsonElement item : items) {
			sorted.add(item.getAsString());
		}
	}

	@Deprecated
	@VisibleForTesting
	public static void addStyleCopyrights(MapController mapper, CopyrightCollector copyrightCollector) {
		if (mapper.isUsingPhotoStyle()) {
			copyrightCollector.copyrights.addAll(photoCopyrights);
		} else {
			copyrightCollector.copyrights.addAll(defaultCopyrights);
		}

		// The traffic list is added on top of the base list rather than replacing it.
		if (mapper.isTrafficStyleEnabled() || mapper.isPublicTransportStyleEnabled()) {
			copyrightCollector.copyrights.addAll(trafficCopyrights);
		}
	}
}
