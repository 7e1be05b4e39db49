/*
 * Fetches the Kubernetes URL store on the main thread, or for a listener after cancelling the
 * previous slot's subscription.
 */
package com.calvevel.services

import com.calvevel.services.requests.GetKubernetesUrlsRequest
import com.calvevel.webservices.resource.json.KubernetesJsonStore
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

object GetKubernetesUrlsDownloadManager : DownloadManager() {

    fun getKubernetesUrls(): Observable<KubernetesJsonStore> =
        loadRequest(GetKubernetesUrlsRequest()).observeOn(AndroidSchedulers.mainThread())

    fun getKubernetesUrls(callback: RequestListener<KubernetesJsonStore>) {

        cancelRequest()
        // Delivery is posted to the main thread, so the consumers clear this slot only after this
        // assignment has stored it.
        this.disposable = getKubernetesUrls()
            .subscribe(KubernetesUrlsSuccessConsumer(callback), KubernetesUrlsFailureConsumer(callback))
    }
}
