package com.calvevel.app.pages.multipath.requests

import com.calvevel.webservices.resource.model.dao.roadbook.RoadBook

interface RoadBookRequestListener {
    fun onRequestSuccess(roadbook: RoadBook)
    /**
     * An expired response has its own callback and is not reported through onRequestError.
     */
    fun onResponseExpired()

    /**
     * An error happened during roadbook request
     * @param noConnection True if it seems like it's a network error, false otherwise
     */
    fun onRequestError(noConnection: Boolean)
}
