/*
 * Callbacks for marker events: a tapped marker's label, displayed location responses and request
 * errors.
 */
package com.calvevel.app.map.layer;

import com.calvevel.resource.proto.LocationResponseProtos;

public interface OnMarkerListener {

	void onMarkerTapped(String label);

	void onMarkersDisplayed(LocationResponseProtos.LocationResponse locationResponse);

	void onRequestError(Exception e);

}
