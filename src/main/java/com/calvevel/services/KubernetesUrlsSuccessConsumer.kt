/*
 * Delivers the Kubernetes URL store to the listener, then clears
 * GetKubernetesUrlsDownloadManager's single slot held by this request.
 */
package com.calvevel.services

import com.calvevel.webservices.resource.json.KubernetesJsonStore
import io.reactivex.functions.Consumer

class KubernetesUrlsSuccessConsumer(private val listener: RequestListener<KubernetesJsonStore>) : Consumer<KubernetesJsonStore> {

    override fun accept(it: KubernetesJsonStore?) {
        listener.onRequestSuccess(it!!)
        GetKubernetesUrlsDownloadManager.cancelRequest()
    }
}
