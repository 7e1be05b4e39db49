/*
 * Callback contract for watching outgoing requests: transport-list requests and per-mode route
 * requests each report a start with the full URL, then an end with status and body.
 */
package com.calvevel.app.pages.multipath.requests

import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathTransportMode

interface GetMultiPathRequestInterceptor {
    fun onTransportRequestStart(fullUrl: String)
    fun onTransportRequestEnd(fullUrl: String, status: Int, body: String)

    fun onRouteRequestStart(transportMode: CalvevelMultiPathTransportMode?, fullUrl: String)
    fun onRouteRequestEnd(transportMode: CalvevelMultiPathTransportMode?, fullUrl: String, status: Int, body: String)
}
