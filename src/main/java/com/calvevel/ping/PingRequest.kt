/*
 * Builds the ping GET request by filling the product name, client id and a fixed version string
 * into PlatformConfig's URL pattern. The response body is not read; parsing just returns a new
 * Any.
 */
package com.calvevel.ping

import com.calvevel.services.requests.CalvevelInternalRequest
import com.calvevel.services.requests.CalvevelResponse
import com.calvevel.services.requests.CalvevelWebServiceManager
import com.calvevel.services.utils.PlatformConfig
import okhttp3.Request

class PingRequest(val productName : String) : CalvevelInternalRequest<Any> {
    companion object {
        private const val PRODUCT_NAME_TOKEN = "#PRODUCT_NAME#"
        private const val CLIENT_ID_TOKEN = "#CLIENT_ID#"
        private const val VERSION_TOKEN = "#VERSION#"

        /**
         * Build url according to configuration.
         * @param productName product name in url
         * @return build url
         */
        private fun buildPingUrl(productName: String): String {
            val buildNav: String = "7.0.1";

            // A null clientId stops the request from being built, with a RuntimeException naming
            // PingDownloadManager.initialize as the call to make first.
            val clientId = CalvevelWebServiceManager.clientId
                ?: throw RuntimeException("Please call PingDownloadManager.initialize(context) method")

            // replace swaps every occurrence of each token, and a pattern that lacks a token
            // simply leaves that value out of the URL.
            return PlatformConfig.getUrlPingPattern()
                .replace(PRODUCT_NAME_TOKEN, productName)
                .replace(CLIENT_ID_TOKEN, clientId)
                .replace(VERSION_TOKEN, buildNav)
        }
    }

    override fun getRequest(): Request {
        return Request.Builder().url(buildPingUrl(this.productName)).build();
    }

    override fun parseResponse(response: CalvevelResponse): Any {
        return Any();
    }
}
