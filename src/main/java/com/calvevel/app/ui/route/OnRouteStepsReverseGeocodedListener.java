/*
 * Receives reverse-geocoded locations keyed by route step, with a needsUpdate flag passed
 * alongside them.
 */
package com.calvevel.app.ui.route;

import com.calvevel.resource.proto.LocationProtos;

import java.util.EnumMap;

public interface OnRouteStepsReverseGeocodedListener {
	void onRouteStepsReverseGeocoded(EnumMap<RouteStepsReverseGeocoder.RouteStep, LocationProtos.Location> departureOrArrivalLocations, boolean needsUpdate);
}
