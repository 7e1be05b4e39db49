package com.calvevel.app.map.layer;

import android.content.Context;

import com.calvevel.app.R;
import com.calvevel.geo.GeoPoint;
import com.calvevel.map.Marker;

/**
 * Helper class used to create a popup marker
 */
public class PopUpMarker {

	/**
	 * Creates a new <code>Marker</code> to be used as a popup marker
	 * 
	 * @param context
	 *            The application <code>Context</code>
	 * @param gp
	 *            The anchor geopoint of the marker
	 * @return The marker
	 */
	public static Marker createMarker(final Context context, final GeoPoint gp) {
		Marker marker = new Marker(gp, context.getResources().getDrawable(R.drawable.map_marker_popup));
		// Anchors at the drawable's centre so the image sits on the geopoint; integer division, so
		// a width of 31 gives 15.
		marker.setAnchor(marker.getWidth() / 2, marker.getHeight() / 2);

		return (marker);
	}

}
