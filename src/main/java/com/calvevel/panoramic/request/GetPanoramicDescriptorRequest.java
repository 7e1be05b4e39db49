/*
 * Fetches the descriptor of a panoramic by its id. Params builds the URL from that id, getRequest
 * wraps it in a plain OkHttp request, and parseResponse requires a JSON array holding exactly one
 * descriptor.
 */
package com.calvevel.panoramic.request;

import androidx.annotation.NonNull;

import com.calvevel.panoramic.OutdoorUrlProvider;
import com.calvevel.panoramic.model.PanoramicDescriptor;
import com.calvevel.panoramic.model.PanoramicGsonParser;
import com.calvevel.services.requests.CalvevelResponse;

import okhttp3.Request;

public class GetPanoramicDescriptorRequest extends PanoramicRequest<PanoramicDescriptor> {

    public final Params params;

    public GetPanoramicDescriptorRequest(Params params) {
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
        return PanoramicGsonParser.parseDescriptor(response.getJsonBody());
    }

    public static class Params {
        public final String panoId;

        public Params(String panoId) {
            this.panoId = panoId;
        }

        public String buildUrl() {
            return OutdoorUrlProvider.getJsonDescriptorUrl(panoId);
        }

        public String getCacheKey() {
            // The raw id is the key; the download manager prefixes it, so it stays apart from
            // coordinate keys.
            return panoId;
        }
    }
}
