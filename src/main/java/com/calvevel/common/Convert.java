/*
 * Builds GeoPoints from protobuf Coordinate and Location messages, through the two-argument
 * GeoPoint constructor, which clamps and Gall-projects each point.
 */
package com.calvevel.common;

import com.calvevel.geo.GeoPoint;
import com.calvevel.resource.proto.CoordinateProtos;
import com.calvevel.resource.proto.LocationProtos;

public class Convert {

	public static GeoPoint coordinateToGeoPoint(CoordinateProtos.Coordinate coordinate) {
		// GeoPoint takes longitude first, the reverse of the usual latitude/longitude order.
		return new GeoPoint(coordinate.getLongitude(), coordinate.getLatitude());
	}

	public static GeoPoint locationToGeoPoint(LocationProtos.Location location) {
		CoordinateProtos.Coordinate coordinate = location.getCoordinate();
		return coordinateToGeoPoint(coordinate);
	}
}
