/*
 * Loads the app config store as an Observable observed on the Android main thread, or subscribes a
 * listener to it; each listener call first releases whatever subscription holds the single slot.
 */
package com.calvevel.services

import com.calvevel.services.requests.GetConfigRequest
import com.calvevel.webservices.resource.json.config.CalvevelConfigStore
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

object GetConfigDownloadManager : DownloadManager() {

    fun getConfig(): Observable<CalvevelConfigStore> =
        loadRequest(GetConfigRequest()).observeOn(AndroidSchedulers.mainThread())

    fun getConfig(callback: RequestListener<CalvevelConfigStore>) {
        cancelRequest()
        this.disposable = getConfig()
            .subscribe(GetConfigSuccessConsumer(callback), GetConfigFailureConsumer(callback))
    }
}
