package com.calvevel.geo;

/**
 * Equatorial radius in meters, used by GeoPoint.getDistance; it is 3 m larger than the radius Gall
 * uses.
 */
public interface GeoConstants {
	// Radius of the Earth: 	6378.140 km (at equator)
	static final int RADIUS_EARTH_METERS = 6378140;
}
