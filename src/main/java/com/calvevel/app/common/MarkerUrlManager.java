/*
 * Chooses marker images for search and POI locations. getPoiMarkerUrl builds a remote marker URL
 * from a location's brand or rubric fields, getDefaultMarkerResId picks a bundled drawable by
 * location type, and getMarkerBitmap fetches a URL as a bitmap through the app's ResourceManager.
 */
package com.calvevel.app.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.calvevel.app.R;
import com.calvevel.app.ResourceManagerHelper;
import com.calvevel.resource.OnResource;
import com.calvevel.resource.Resource;
import com.calvevel.resource.ResourceManager;
import com.calvevel.resource.ResourceRequest;
import com.calvevel.resource.proto.LocationProtos;

public class MarkerUrlManager {



	public enum MarkerType {
		MARKER_MAP_WITH_SHADOW, MARKER_STANDARD
	}



	/** if marker url is standard marker url returned from server -> return it
	 * else -> return null
	 */
	public static String getPoiMarkerUrl(LocationProtos.Location location, MarkerType markerType) {
		String markerUrl = null;
		// Brand URLs are used only when both are present; if either is missing, the rubric fields
		// are tried. With the shadow type, a rubric location yields a URL only for a PREMIUM
		// offer, for example base "B" and icon 12 give "B/12.png". The standard type gives
		// "B/no-chip-12.png" for any offer.
		if (location.hasBrandMarkerStandardURL() && location.hasBrandMarkerMapURL()) {
			if (markerType == MarkerType.MARKER_MAP_WITH_SHADOW) {
				markerUrl = location.getBrandMarkerMapURL();
			} else {
				markerUrl = location.getBrandMarkerStandardURL();
			}
		} else if (location.hasRubricLogoBaseURL() && location.hasRubricIconId()) {
			if (markerType == MarkerType.MARKER_MAP_WITH_SHADOW) {
				if ((location.hasOffer()) && ("PREMIUM".equalsIgnoreCase(location.getOffer()))) {
					markerUrl = location.getRubricLogoBaseURL() + "/" + location.getRubricIconId() + ".png";
				}
			} else {
				markerUrl = location.getRubricLogoBaseURL() + "/no-chip-" + location.getRubricIconId() + ".png";
			}
		}
		return markerUrl;
	}
	
	/** return the default location marker based on type 
	 * based on type search, or poi result
	 */
	public static int getDefaultMarkerResId(LocationProtos.Location.Type locationType, MarkerType markerType) {

		if (locationType == LocationProtos.Location.Type.LOCATION) {
			if (markerType == MarkerType.MARKER_MAP_WITH_SHADOW) {
				return R.drawable.map_marker_search;
			}
			else {
				return R.drawable.marker_simple_adress_search;
			}
		}

		if (locationType == LocationProtos.Location.Type.POI) {
			if (markerType == MarkerType.MARKER_MAP_WITH_SHADOW) {
				return R.drawable.map_marker_default;
			}
			else {
				return R.drawable.marker_simple_default;
			}
		}
		// Any other location type, including null, is rejected.
		throw new IllegalArgumentException("The location type must be LOCATION or POI:" + locationType);

	}	
	
	/**
	 * Null or empty URLs are rejected before any request is made; the result is whatever
	 * ResourceManager.get returns for the bitmap request, with the listener passed through.
	 */
	public static Bitmap getMarkerBitmap (Context context, String markerUrl, OnResource<Bitmap> onResourceBimapListener) {
		if (TextUtils.isEmpty(markerUrl)) {
			throw new IllegalArgumentException("Empty 'markerUrl' argument.");
		}
		ResourceRequest request = new ResourceRequest(Resource.ResourceType.BITMAP, markerUrl);
        ResourceManager rm = ResourceManagerHelper.getResourceManager(context);
		return rm.get(context, request, onResourceBimapListener);
	}


}
