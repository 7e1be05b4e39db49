/*
 * Decides whether a serialized POI request matches a given view box and criteria. Each subclass
 * parses its own request kind and returns that request's bounding box only when the request's
 * criteria string equals ours. A match needs both candidate corners near ours, within one third of
 * our box's latitude and longitude span.
 */
package com.calvevel.app.map.layer.poi;

import com.calvevel.geo.GeoBounds;
import com.calvevel.geo.GeoPoint;
import com.calvevel.resource.ByteMatcher;
import com.calvevel.resource.proto.BoundingBoxProtos;
import com.calvevel.resource.proto.CoordinateProtos;

public abstract class AbstractPoiRequestByteMatcher implements ByteMatcher {

	private static final int TOLERANT_BOUNDING_BOX_FACTOR = 3;
	private final GeoPoint mGpNorthEast;
	private final GeoPoint mGpSouthWest;
	private final String mCriteria;
	private final double deltaLatitude;
	private final double deltaLongitude;

	public AbstractPoiRequestByteMatcher(final GeoPoint gpNorthEast, final GeoPoint gpSouthWest, final String criteria) {
		mGpNorthEast = gpNorthEast;
		mGpSouthWest = gpSouthWest;
		mCriteria = criteria;
		// Tolerances come from our own box. For example, corners at latitude 48.9 and 48.8 give a
		// span of 0.1 and a delta of about 0.033.
		deltaLatitude = Math.abs(gpNorthEast.latitude - gpSouthWest.latitude) / TOLERANT_BOUNDING_BOX_FACTOR;
		deltaLongitude = Math.abs(gpNorthEast.longitude - gpSouthWest.longitude) / TOLERANT_BOUNDING_BOX_FACTOR;
	}

	@Override
	public final boolean match(final byte[] candidate) {

		boolean isEquals;
		BoundingBoxProtos.BoundingBox candidateBoundingbox = getBoundingFromRequest(candidate, mCriteria);

		// Null means the bytes did not parse or the criteria differ, so there is no match.
		if (candidateBoundingbox == null) {
			isEquals = false;
		} else {
			// Each corner of the candidate box must lie within a tolerance area around our own corner
			GeoBounds tolerantCandidateNorthEast = tolerantGeoBoundsFromCenter(candidateBoundingbox.getNorthEast());
			GeoBounds tolerantCandidateSouthWest = tolerantGeoBoundsFromCenter(candidateBoundingbox.getSouthWest());

			// Our corner must fall inside the box centred on the candidate's matching corner. A
			// request whose view was panned by less than a third of the span still matches.
			isEquals = tolerantCandidateNorthEast.contains(mGpNorthEast) && tolerantCandidateSouthWest.contains(mGpSouthWest);
		}
		return isEquals;
	}

	private GeoBounds tolerantGeoBoundsFromCenter(CoordinateProtos.Coordinate boundingBoxCenter) {
		double latitude = boundingBoxCenter.getLatitude();
		double longitude = boundingBoxCenter.getLongitude();
		GeoBounds tolerantGeoBounds = new GeoBounds();
		tolerantGeoBounds.addPoint(new GeoPoint(longitude - deltaLongitude, latitude - deltaLatitude));
		tolerantGeoBounds.addPoint(new GeoPoint(longitude + deltaLongitude, latitude + deltaLatitude));

		return tolerantGeoBounds;
	}

	protected abstract BoundingBoxProtos.BoundingBox getBoundingFromRequest(final byte[] protobufCandidate, final String criteria);
}
