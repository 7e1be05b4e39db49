/*
 * Fetches the inventory from a fixed URL with no parameters and wraps the parsed InventoryJson in
 * an InventoryStoreJson.
 */
package com.calvevel.services.requests

import com.calvevel.services.utils.calvevelObjectMapper
import com.calvevel.services.utils.PlatformConfig
import com.calvevel.webservices.resource.json.inventory.InventoryJson
import com.calvevel.webservices.resource.json.inventory.InventoryStoreJson
import okhttp3.Request

class GetInventoryRequest(private val params: Params) : CalvevelRequestJson<InventoryStoreJson>() {
    class Params {
        /**
         * Constant because Params has nothing that varies the request, so every instance shares
         * one cache key.
         */
        val cacheKey: String = "GET_INVENTORY"
        internal val urlWithParams: String
            get() = PlatformConfig.getUrlInventory()
    }

    override fun getRequest(): Request {
        return Request.Builder().url(params.urlWithParams).build()
    }

    override fun parseJson(json: String, responseCode: Int): InventoryStoreJson {
        return InventoryStoreJson(calvevelObjectMapper().readValue(json, InventoryJson::class.java))
    }

}
