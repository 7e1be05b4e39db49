/*
 * Fetches the list of Kubernetes items from the configured URL. The body must be a top-level JSON
 * array; it is read as a list of KubernetesItemJson and wrapped in a KubernetesJsonStore.
 */
package com.calvevel.services.requests

import com.fasterxml.jackson.core.type.TypeReference
import com.calvevel.services.utils.calvevelObjectMapper
import com.calvevel.services.utils.PlatformConfig
import com.calvevel.webservices.resource.json.KubernetesItemJson
import com.calvevel.webservices.resource.json.KubernetesJsonStore
import okhttp3.Request

class GetKubernetesUrlsRequest : CalvevelRequestJson<KubernetesJsonStore>() {
    override fun getRequest(): Request {
        return Request.Builder().url(PlatformConfig.getUrlKubernetesJson()).build()
    }

    override fun parseJson(json: String, responseCode: Int): KubernetesJsonStore {
        return KubernetesJsonStore(calvevelObjectMapper().readValue(json,
            object : TypeReference<List<KubernetesItemJson>>() {}))
    }
}
