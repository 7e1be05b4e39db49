package com.calvevel.services.requests

import com.calvevel.services.utils.calvevelObjectMapper
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathRoute
import com.calvevel.webservices.resource.model.dao.roadbook.RoadBook
import okhttp3.Request

/**
 * The road book of a route, at the link the route gives. Sent with acceptError: a response that is no success means
 * the route has expired.
 */
class RoadBookRequest(private val params: Params) : CalvevelRequestJson<RoadBook>() {

    class Params(val route: CalvevelMultiPathRoute, val url: String) {

        fun fillWithRoadBook(roadBook: RoadBook) = route.setRoadBook(roadBook)
    }

    override fun getRequest(): Request = Request.Builder().url(params.url).build()

    override fun parseJson(json: String, responseCode: Int): RoadBook =
        if (responseCode in 200..299) calvevelObjectMapper().readValue(json, RoadBook::class.java) else RoadBook.buildExpiredRoadBook()
}
