/*
 * Fetches the available map styles as an Observable delivered on the Android main thread, or for a
 * listener whose subscription takes the inherited single slot after cancelRequest releases any
 * earlier one.
 */
package com.calvevel.services

import com.calvevel.services.requests.GetAvailableMapUrlsRequest
import com.calvevel.webservices.resource.json.map.AvailableStyles
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

object AvailableMapUrlsDownloadManager : DownloadManager() {

    fun getAvailableMapUrls(): Observable<AvailableStyles> =
        loadRequest(GetAvailableMapUrlsRequest()).observeOn(AndroidSchedulers.mainThread())

    fun getAvailableMapUrls(callback: RequestListener<AvailableStyles>) {

        cancelRequest()
        this.disposable = getAvailableMapUrls()
            .subscribe(AvailableMapUrlsSuccessConsumer(callback), AvailableMapUrlsFailureConsumer(callback))
    }
}
