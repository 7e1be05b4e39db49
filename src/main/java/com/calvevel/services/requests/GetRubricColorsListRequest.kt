/*
 * Downloads the rubric list from the configured rubrics URL and wraps the parsed entries in a
 * RubricColorsStore.
 */
package com.calvevel.services.requests

import com.fasterxml.jackson.core.type.TypeReference
import com.calvevel.services.utils.PlatformConfig
import com.calvevel.services.utils.calvevelObjectMapper
import com.calvevel.webservices.resource.json.rubrics.RubricColorJson
import com.calvevel.webservices.resource.json.rubrics.RubricColorsStore
import okhttp3.Request

class GetRubricColorsListRequest : CalvevelRequestJson<RubricColorsStore>() {

    private fun parseJsonToRubricColorJsonList(json: String): List<RubricColorJson> {
        // The anonymous TypeReference keeps the generic element type at runtime, so Jackson builds
        // RubricColorJson objects rather than plain maps.
        return calvevelObjectMapper().readValue(json, object : TypeReference<List<RubricColorJson>>() {})
    }

    override fun getRequest(): Request {
        return Request.Builder().url(PlatformConfig.getUrlRubrics()).build()
    }

    override fun parseJson(json: String, responseCode: Int): RubricColorsStore {
        return RubricColorsStore(parseJsonToRubricColorJsonList(json))
    }
}
