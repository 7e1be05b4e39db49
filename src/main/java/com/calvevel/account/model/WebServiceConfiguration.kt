/*
 * Holds optional headers, client id and mid value, plus the request parameter names for them.
 */
package com.calvevel.account.model

data class WebServiceConfiguration(
    val headers: Map<String,String>?,
    val clientId: String?,
    val midRequestParam: String?
) {

    companion object {
        const val CLIENT_ID_REQUEST_PARAM = "clientid"
        const val MID_REQUEST_PARAM = "mid"
    }
}
