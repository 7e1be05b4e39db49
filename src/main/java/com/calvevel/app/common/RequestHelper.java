/*
 * Builds the protobuf POST request that looks up a location from a coordinate.
 */
package com.calvevel.app.common;

import android.content.Context;
import android.util.Log;

import com.calvevel.PlatformConfig;
import com.calvevel.preference.PreferencesHelper;
import com.calvevel.resource.Resource;
import com.calvevel.resource.ResourceRequest;
import com.calvevel.resource.proto.CoordinateProtos;
import com.calvevel.resource.proto.LocationByCoordinateRequestProtos;

public class RequestHelper {

	private static String TAG = RequestHelper.class.getSimpleName();

	public static ResourceRequest createLocationByCoordinateRequest(Context context, CoordinateProtos.Coordinate coord) {
		// Longitude is printed before latitude.
		Log.v(TAG, String.format("requestLocationByCoordinate: %f,%f", coord.getLongitude(), coord.getLatitude()));
		String url = PlatformConfig.getInstance(context).getUrlLocationByCoordinate();

		LocationByCoordinateRequestProtos.LocationByCoordinateRequest.Builder postData = LocationByCoordinateRequestProtos.LocationByCoordinateRequest.newBuilder().setCoordinate(coord);

		PreferencesHelper config = PreferencesHelper.getInstance(context);

		// The request pairs the LOCATION_RESPONSE type, the platform-configured lookup URL, the
		// unbuilt request builder holding only the coordinate, and the PreferencesHelper instance;
		// how it is sent is left to the factory.
		return ResourceRequest.ResourceRequestProtoFactory(Resource.ResourceType.LOCATION_RESPONSE, url, postData,
				config);
	}

}
