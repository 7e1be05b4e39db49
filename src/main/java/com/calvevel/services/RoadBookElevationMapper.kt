/*
 * Turns a loaded road book into a stream that emits it once, filled in from the request params
 * and, when any section displays elevation, also carrying data from a second elevation request.
 * For example, with two sections of which only the second displays elevation, only that section's
 * points go into the encoded polyline.
 */
package com.calvevel.services

import com.calvevel.services.requests.GetElevationRequest
import com.calvevel.services.requests.RoadBookRequest
import com.calvevel.webservices.resource.json.elevation.ElevationJson
import com.calvevel.webservices.resource.model.dao.roadbook.RoadBook
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function

class RoadBookElevationMapper(
        private val params: RoadBookRequest.Params
) : Function<RoadBook, ObservableSource<out RoadBook>> {

    override fun apply(roadBook: RoadBook): ObservableSource<out RoadBook> {
        // When no section displays elevation, no extra request is made.
        return if (RoadBookDownloadManager.hasDisplayElevation(roadBook.roadBookSections)) {
            val polyline = RoadBookDownloadManager.encodePolyline(RoadBookDownloadManager.collectElevationPoints(roadBook.roadBookSections))
            val elevationRequest = loadRequest(GetElevationRequest(GetElevationRequest.Params(polyline)))

            // zip waits for the elevation response before pairing it with the road book, and if
            // the elevation request fails, the combined stream fails too.
            Observable.zip(Observable.just(roadBook), elevationRequest,
                    BiFunction<RoadBook, ElevationJson, RoadBook> { roadBookWithElevation, elevation ->
                        roadBookWithElevation.elevation = elevation
                        // On both branches the params are filled last, after any elevation has
                        // been attached.
                        params.fillWithRoadBook(roadBookWithElevation)
                        roadBookWithElevation
                    })
        } else {
            params.fillWithRoadBook(roadBook)
            Observable.just(roadBook)
        }
    }
}
