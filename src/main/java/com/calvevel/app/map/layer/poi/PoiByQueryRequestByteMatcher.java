/*
 * Matches by search text. Candidate bytes are parsed as a location-by-query request, and its
 * bounding box goes to the base tolerance check only when the query string equals the searched
 * text exactly.
 */
package com.calvevel.app.map.layer.poi;

import com.google.protobuf.InvalidProtocolBufferException;
import com.calvevel.geo.GeoPoint;
import com.calvevel.resource.proto.BoundingBoxProtos;
import com.calvevel.resource.proto.LocationByQueryRequestProtos;

final class PoiByQueryRequestByteMatcher extends AbstractPoiRequestByteMatcher {

	public PoiByQueryRequestByteMatcher(final GeoPoint geoPointNorthEast, final GeoPoint geoPointSouthWest, final String searchedText) {
		super(geoPointNorthEast, geoPointSouthWest, searchedText);
	}

	@Override
	protected BoundingBoxProtos.BoundingBox getBoundingFromRequest(byte[] protobufCandidate, String criteria) {
		BoundingBoxProtos.BoundingBox boundingBox = null;
		try {
			LocationByQueryRequestProtos.LocationByQueryRequest candidatePoisByRequest = LocationByQueryRequestProtos.LocationByQueryRequest.parseFrom(protobufCandidate);
			String candidateQuery = candidatePoisByRequest.getQuery();
			// The comparison is exact and case-sensitive. Any mismatch, or bytes that do not
			// parse, return null, which the base class treats as no match.
			if (candidateQuery != null && candidateQuery.equals(criteria)) {
				boundingBox = candidatePoisByRequest.getBoundingBox();
			}
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
		return boundingBox;
	}

}
