/*
 * Fetches the current map style version as a raw string from the style base URL's "date_mep_style"
 * endpoint, with CACHE_KEY as an identifier exposed for it.
 */
package com.calvevel.map

import androidx.annotation.VisibleForTesting
import com.calvevel.services.requests.CalvevelInternalRequest
import com.calvevel.services.requests.CalvevelResponse
import com.calvevel.services.utils.PlatformConfig
import okhttp3.Request

@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
internal class GetMapStyleVersioningRequest : CalvevelInternalRequest<String> {
    override fun getRequest(): Request {
        // The response body is returned as is; a missing body fails the request.
        return Request.Builder().url(PlatformConfig.getUrlStyleVectoBase() + "date_mep_style")
            .build()
    }

    /**
     * The whole JSON body string is returned unparsed; a null body ends in IllegalStateException.
     */
    override fun parseResponse(response: CalvevelResponse): String {
        return response.jsonBody ?: throw IllegalStateException("No map style version")
    }

    companion object {
        const val CACHE_KEY = "GET_MAP_STYLE"
    }
}
