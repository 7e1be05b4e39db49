/*
 * Fetches the available map styles with a plain GET to the style base URL plus "viewmodes", and
 * hands the whole body to AvailableStyles.parse; a missing body throws.
 */
package com.calvevel.services.requests

import com.calvevel.services.CalvevelRequest
import com.calvevel.services.utils.PlatformConfig
import com.calvevel.webservices.resource.json.map.AvailableStyles
import okhttp3.Request

class GetAvailableMapUrlsRequest : CalvevelRequest<AvailableStyles>() {
    override fun getRequest(): Request {
        return Request.Builder().url("${PlatformConfig.getUrlStyleVectoBase()}viewmodes").build()
    }

    override fun parseResponse(response: CalvevelResponse): AvailableStyles =
        AvailableStyles.parse(response.jsonBody!!)
}
