package com.calvevel.app.map.layer;

import com.calvevel.resource.proto.LocationProtos;

/**
 * Interface definition for a callback to be invoked when a marker popup is
 * tapped
 */
public interface OnMarkerPopupListener {

	/**
	 * Call when a marker popup has been clicked
	 * 
	 * @param location
	 *            the location of the marker
	 */
	void onClick(final LocationProtos.Location location);

}
