/*
 * Builds a GET request for the app menu URL from platform config and turns the reply body into an
 * AppMenu.
 */
package com.calvevel.app.pages.categoriesmenu.data

import com.fasterxml.jackson.databind.DeserializationFeature
import com.calvevel.services.requests.CalvevelRequestJson
import com.calvevel.services.utils.PlatformConfig
import com.calvevel.services.utils.calvevelObjectMapper
import okhttp3.Request

class AppMenuRequest : CalvevelRequestJson<AppMenu>() {

    override fun getRequest(): Request = Request.Builder().url(PlatformConfig.urlAppMenu).build()

    override fun parseJson(json: String, responseCode: Int): AppMenu {
        val mapper = calvevelObjectMapper().apply {
            // Unknown fields are tolerated here as well as by the class annotation. responseCode
            // is not consulted.
            configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
        }
        return mapper.readValue(json, AppMenu::class.java)
    }
}
