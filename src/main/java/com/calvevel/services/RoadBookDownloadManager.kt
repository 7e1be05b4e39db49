/*
 * Loads a road book and, through RoadBookElevationMapper, enriches it with elevation before
 * handing it to a callback on the main thread. The helper functions pick the sections that display
 * elevation and encode their points into one polyline for the elevation request. Only one
 * callback-style road book request is tracked at a time through the inherited disposable.
 */
package com.calvevel.services

import com.calvevel.services.requests.RoadBookRequest
import com.calvevel.services.utils.PolylineUtils
import com.calvevel.webservices.resource.model.dao.roadbook.RoadBook
import com.calvevel.webservices.resource.model.dao.roadbook.RoadBookSection
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object RoadBookDownloadManager : DownloadManager() {

    // Polyline encoded with a precision of 6 decimals
    internal fun encodePolyline(points: List<DoubleArray>) = PolylineUtils.encode(points, 6)

    /**
     * Keeps section order and concatenates the points of each displayed section; when no section
     * displays elevation the result is an empty list.
     */
    internal fun collectElevationPoints(roadBookSections: List<RoadBookSection>) = roadBookSections
            .filter { it.displayElevation }
            .flatMap { it.polylineDefinition }

    internal fun hasDisplayElevation(roadBookSections: List<RoadBookSection>) = roadBookSections.any { it.displayElevation }

    fun getRoadBook(params: RoadBookRequest.Params): Observable<RoadBook> {
        // Positional arguments mean the network call runs on io, parsing runs on the main thread,
        // and acceptError is true.
        return loadRequest(RoadBookRequest(params), Schedulers.io(), AndroidSchedulers.mainThread(), true)
    }

    fun getRoadBook(params: RoadBookRequest.Params, callback: RequestListener<RoadBook>) {
        cancelRequest()

        disposable = getRoadBook(params)
                .observeOn(Schedulers.io())
                .flatMap(RoadBookElevationMapper(params))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(RoadBookSuccessConsumer(callback),
                        RoadBookFailureConsumer(callback))
    }

}
