package com.calvevel.app.common;

import com.calvevel.geo.GeoPoint;
import com.calvevel.resource.proto.CoordinateProtos;

public class DistanceAndTimeHelper {

	// distance in meters as input
	public static String formatDistance(int length) {
		String distformated = "";
		if (length > 1000) {
			float lengthInKm = length / 1000f;
			distformated = String.format("%.1f km", lengthInKm);
		} else {
			distformated = new StringBuffer(String.valueOf(length)).append(" m").toString();
		}
		return distformated;
	}

	// time in seconds as input
	public static String formatTime(int time) {
		int minutes = time / 60;
		int hours = minutes / 60;
		int jours = hours / 24;
		hours = hours % 24;
		minutes = minutes % 60;
		int secondes = time % 60;
		StringBuffer ret = new StringBuffer("");
		if (jours > 0) {
			ret.append(jours).append("j");
		}
		if (hours > 0) {
			if (jours > 0) {
				ret.append(" ");
			}
			ret.append(hours).append("h");
			if (minutes > 0) {
				ret.append(minutes < 10 ? "0" : "").append(minutes);
			}
		} else if (minutes > 0) {
			ret.append(minutes).append("mn");
		} else if (secondes > 0) {
			ret.append(secondes).append(" s");
		}
		return ret.toString();
	}

	/**
	 * @param from
	 * @param destinationCoordinate
	 * @return the distance formated in between from and destinationCoordinate or '?' if from is null
	 */
	public static String computeDistanceAsString(GeoPoint from, CoordinateProtos.Coordinate destinationCoordinate) {
		String distanceValue = "?";
		if (from != null) {
			// GeoPoint takes longitude first here, the reverse of the proto's order.
			GeoPoint destinationGeoPoint = new GeoPoint(destinationCoordinate.getLongitude(),
							destinationCoordinate.getLatitude());
			int distance = destinationGeoPoint.getDistance(from);
			// use util method to get a formated distance
			distanceValue = formatDistance(distance);
		}
		return distanceValue;
	}

}
