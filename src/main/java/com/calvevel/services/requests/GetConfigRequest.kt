package com.calvevel.services.requests

import com.fasterxml.jackson.core.type.TypeReference
import com.calvevel.services.utils.calvevelObjectMapper
import com.calvevel.services.utils.PlatformConfig
import com.calvevel.webservices.resource.json.config.CalvevelConfigBanner
import com.calvevel.webservices.resource.json.config.CalvevelConfigStore
import okhttp3.Request

class GetConfigRequest : CalvevelRequestJson<CalvevelConfigStore>() {
    override fun getRequest(): Request {
        return Request.Builder().url(PlatformConfig.getUrlMobileConfig()).build()
    }

    /**
     * The response code is ignored; any body that parses becomes the store.
     */
    override fun parseJson(json: String, responseCode: Int): CalvevelConfigStore {
        // The body is a top-level JSON array. The TypeReference keeps the element type, so Jackson
        // builds CalvevelConfigBanner items rather than maps.
        return CalvevelConfigStore(calvevelObjectMapper().readValue(
            json,
            object : TypeReference<List<CalvevelConfigBanner>>() {}))
    }
}
