/*
 * Reports a Kubernetes URL error to the listener, then clears GetKubernetesUrlsDownloadManager's
 * single slot held by this request.
 */
package com.calvevel.services

import com.calvevel.webservices.resource.json.KubernetesJsonStore
import io.reactivex.functions.Consumer

class KubernetesUrlsFailureConsumer(private val listener: RequestListener<KubernetesJsonStore>) : Consumer<Throwable> {

    override fun accept(it: Throwable?) {
        listener.onRequestFailure(it!!)
        GetKubernetesUrlsDownloadManager.cancelRequest()
    }
}
