/*
 * Fetches the descriptor for a coordinate. Params turns the coordinate into a URL through
 * OutdoorUrlProvider, getRequest wraps that URL in a plain OkHttp request, and parseResponse
 * requires a JSON array holding exactly one descriptor.
 */
package com.calvevel.panoramic.request;

import androidx.annotation.NonNull;

import com.calvevel.common.model.LatLng;
import com.calvevel.panoramic.OutdoorUrlProvider;
import com.calvevel.panoramic.model.PanoramicDescriptor;
import com.calvevel.panoramic.model.PanoramicGsonParser;
import com.calvevel.services.requests.CalvevelResponse;

import okhttp3.Request;

public final class GetDescriptorFromCoordinatesUrlRequest extends PanoramicRequest<PanoramicDescriptor> {

    public final Params params;

    public GetDescriptorFromCoordinatesUrlRequest(Params params) {
        this.params = params;
    }

    @NonNull
    @Override
    public Request getRequest() {
        return new Request.Builder()
                .url(params.buildUrl())
                .build();
    }

    @Override
    public PanoramicDescriptor parseResponse(CalvevelResponse response) {
        // Throws IllegalArgumentException unless the body's array has a single element.
        return PanoramicGsonParser.parseDescriptor(response.getJsonBody());
    }

    public static class Params {
        public final LatLng coordinates;

        public Params(LatLng coordinates) {
            this.coordinates = coordinates;
        }

        public String buildUrl() {
            return OutdoorUrlProvider.getJsonDescriptorFromCoordinatesUrl(coordinates);
        }

        /**
         * The coordinate's string form is the key, so two coordinates with the same string share
         * one pending entry once the download manager adds its prefix.
         */
        public String getCacheKey() {
            return coordinates.toString();
        }
    }
}
