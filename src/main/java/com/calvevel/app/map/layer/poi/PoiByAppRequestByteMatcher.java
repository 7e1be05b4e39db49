/*
 * Matches by app. The candidate bytes are parsed as an app POI request, and its bounding box is
 * returned only when its app id equals the criteria.
 */
package com.calvevel.app.map.layer.poi;

import com.google.protobuf.InvalidProtocolBufferException;
import com.calvevel.geo.GeoPoint;
import com.calvevel.resource.proto.BoundingBoxProtos;
import com.calvevel.resource.proto.PoisByAppRequestProtos;

public class PoiByAppRequestByteMatcher extends AbstractPoiRequestByteMatcher {

	public PoiByAppRequestByteMatcher(final GeoPoint gpNorthEast, final GeoPoint gpSouthWest, final String appId) {
		super(gpNorthEast, gpSouthWest, appId);
	}

	@Override
	protected BoundingBoxProtos.BoundingBox getBoundingFromRequest(final byte[] protobufCandidate, final String criteria) {
		BoundingBoxProtos.BoundingBox boundingBox = null;
		try {
			PoisByAppRequestProtos.PoisByAppRequest candidatePoisByRequest = PoisByAppRequestProtos.PoisByAppRequest.parseFrom(protobufCandidate);
			String candidateAppId = candidatePoisByRequest.getAppId();
			// A differing or null criteria leaves the box null. A parse failure is caught and also
			// gives null, so the base match returns false.
			if (candidateAppId != null && candidateAppId.equals(criteria)) {
				boundingBox = candidatePoisByRequest.getBoundingBox();
			}
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
		return boundingBox;
	}
}
