/*
 * Filters Kubernetes items down to known alias services and groups them by Service, whose override
 * writes that service's endpoint URLs onto a Custom object from a base URL.
 */
package com.calvevel.webservices.resource.json

import com.calvevel.services.utils.Custom

data class KubernetesJsonStore(val items: List<KubernetesItemJson>) {
    enum class Service(
        private val overrider: (Custom, String) -> Unit,
    ) {
        /**
         * Route aims every endpoint at multipath 7.0 except vehicles at 6.0; with baseUrl B,
         * vehicles becomes B/multipath/6.0/vehicles.
         */
        Route({ platform, baseUrl ->
            with(platform) {
                urlMultiPathRoutes = "$baseUrl/multipath/7.0/routes"
                urlMultiPathTransports = "$baseUrl/multipath/7.0/transports"
                urlMultiPathTransportModes = "$baseUrl/multipath/7.0/transport_modes"
                urlMultiPathRoadBook = "$baseUrl/multipath/7.0"

                urlVehicles = "$baseUrl/multipath/6.0/vehicles"
                urlInventory = "$baseUrl/multipath/7.0/inventory"

                urlElevation = "$baseUrl/multipath/7.0/elevation"
            }
        }),
        ;

        fun override(
            platform: Custom,
            baseUrl: String,
        ) = overrider(platform, baseUrl)
    }

    /**
     * Built on first access: items without a host or with a non-alias name are dropped, and
     * sorting before grouping keeps each service's list in namespace order.
     */
    val services: Map<Service, List<KubernetesItemJson>> by lazy {
        items
            .filterNot {
                it.host.isNullOrEmpty() ||
                    // Remove if not an alias service
                    !SERVICE_ALIASES.containsKey(it.name)
            }
            .sortedBy { it.namespace }
            .groupBy { SERVICE_ALIASES.getValue(it.name) }
    }

    companion object {
        val SERVICE_ALIASES: Map<String, Service> =
            mapOf(
                "routemm-ingress" to Service.Route,
            )
    }
}
