/*
 * Matches by rubric ids. Candidate bytes are parsed as a rubric POI request, and its bounding box
 * is returned when its rubric id string equals the criteria.
 */
package com.calvevel.app.map.layer.poi;

import com.google.protobuf.InvalidProtocolBufferException;
import com.calvevel.geo.GeoPoint;
import com.calvevel.resource.proto.BoundingBoxProtos;
import com.calvevel.resource.proto.PoisByRubricIdsRequestProtos;

final class PoiByRubricIdsRequestByteMatcher extends AbstractPoiRequestByteMatcher {

	public PoiByRubricIdsRequestByteMatcher(final GeoPoint gpNorthEast, final GeoPoint gpSouthWest, final String criteria) {
		super(gpNorthEast, gpSouthWest, criteria);
	}

	@Override
	protected BoundingBoxProtos.BoundingBox getBoundingFromRequest(final byte[] protobufCandidate, final String criteria) {
		BoundingBoxProtos.BoundingBox boundingBox = null;
		try {
			PoisByRubricIdsRequestProtos.PoisByRubricIdsRequest candidatePoisByRequest = PoisByRubricIdsRequestProtos.PoisByRubricIdsRequest.parseFrom(protobufCandidate);
			String candidateRubricIdsName = candidatePoisByRequest.getRubricIds();
			// The ids are compared as one whole string, so "1,2" does not match "2,1". Mismatches
			// and parse failures give null.
			if (candidateRubricIdsName != null && candidateRubricIdsName.equals(criteria)) {
				boundingBox = candidatePoisByRequest.getBoundingBox();
			}
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
		return boundingBox;
	}
}
