/*
 * Converts a pair of GeoPoint corners into a BoundingBox protobuf message.
 */
package com.calvevel.app.common;

import com.calvevel.geo.GeoPoint;
import com.calvevel.resource.proto.BoundingBoxProtos;
import com.calvevel.resource.proto.CoordinateProtos;

public class ProtoBuilderHelper {

	/**
	 * Build a BoundingBox proto object from 2 GeoPoint objects
	 * 
	 * @param gpNorthEast
	 * @param gpSouthWest
	 * @return the built BoundingBox
	 */
	public static BoundingBoxProtos.BoundingBox buildBoundingBox(GeoPoint gpNorthEast, GeoPoint gpSouthWest) {
		CoordinateProtos.Coordinate.Builder coordinateNorthEastBuilder = CoordinateProtos.Coordinate.newBuilder().setLatitude(gpNorthEast.latitude).setLongitude(
				gpNorthEast.longitude);
		CoordinateProtos.Coordinate.Builder coordinateSouthWestBuilder = CoordinateProtos.Coordinate.newBuilder().setLatitude(gpSouthWest.latitude).setLongitude(
				gpSouthWest.longitude);

		// The builders are passed unbuilt to setNorthEast and setSouthWest, which generated
		// protobuf builders accept and build internally. The north-east and south-west roles
		// follow the argument order, with no check that the points actually lie that way.
		return BoundingBoxProtos.BoundingBox.newBuilder().setNorthEast(coordinateNorthEastBuilder).setSouthWest(coordinateSouthWestBuilder)
				.build();
	}

}
