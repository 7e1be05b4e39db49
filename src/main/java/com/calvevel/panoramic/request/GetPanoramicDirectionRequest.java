/*
 * Fetches the direction from a panoramic toward a coordinate. The URL is built from the pano id
 * and the coordinate, and the body is parsed by Gson as a single PanoramicDirection object rather
 * than an array.
 */
package com.calvevel.panoramic.request;

import com.google.gson.Gson;
import com.calvevel.common.model.LatLng;
import com.calvevel.panoramic.OutdoorUrlProvider;
import com.calvevel.panoramic.PanoramicDirection;
import com.calvevel.services.requests.CalvevelResponse;

import okhttp3.Request;

import org.jetbrains.annotations.NotNull;

public class GetPanoramicDirectionRequest extends PanoramicRequest<PanoramicDirection> {

    public final Params params;

    public GetPanoramicDirectionRequest(Params params) {
        this.params = params;
    }

    @NotNull
    @Override
    public Request getRequest() {
        return new Request.Builder()
                .url(params.buildUrl())
                .build();
    }

    @Override
    public PanoramicDirection parseResponse(CalvevelResponse response) {
        Gson gson = new Gson();
        return gson.fromJson(response.getJsonBody(), PanoramicDirection.class);
    }

    public static class Params {

        /**
         * Unlike the other request Params, these fields are not final, so changing them after
         * construction changes both the URL and the cache key.
         */
        public String panoId;
        public LatLng coordinates;

        public Params(String panoId, LatLng coordinate) {
            this.panoId = panoId;
            this.coordinates = coordinate;
        }

        public String buildUrl() {
            return OutdoorUrlProvider.getJsonDirectionUrl(panoId, coordinates);
        }

        public String getCacheKey() {
            // Joins both parts with " | ". Id "p1" and a coordinate whose string is "c" give "p1 |
            // c", and a null coordinate gives "p1 | null".
            return panoId + " | " + coordinates;
        }
    }
}
