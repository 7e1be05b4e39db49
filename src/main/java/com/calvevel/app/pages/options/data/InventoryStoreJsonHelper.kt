/*
 * Loads the transport inventory once and shares it: get answers from the in-memory inventory when
 * complete, otherwise starts one download and queues later callers until it ends. A successful
 * result is stored in a companion field shared by all instances, saved to the disk cache, pushed
 * into the transport-mode holder, sent to every waiting listener, and its provider colors are
 * copied into providerColorsMap. A failed download falls back to the disk cache for the listeners
 * and colors but leaves the in-memory inventory unset. The companion also holds transport id
 * constants and lookup helpers.
 */
package com.calvevel.app.pages.options.data

import android.content.Context
import androidx.annotation.VisibleForTesting
import com.calvevel.app.routes.MultiPathTransportModesHolder
import com.calvevel.services.CalvevelDownloadManager
import com.calvevel.services.RequestListener
import com.calvevel.services.requests.GetInventoryRequest
import com.calvevel.utils.Logger
import com.calvevel.webservices.resource.json.InventoryCacheManager
import com.calvevel.webservices.resource.json.inventory.InventoryStoreJson
import com.calvevel.webservices.resource.json.inventory.TransportModeStoreJson
import com.calvevel.webservices.resource.json.vehicles.ProviderJson
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

data class InventoryStoreJsonHelper(
    val multiPathTransportModesHolder: MultiPathTransportModesHolder = MultiPathTransportModesHolder(),
    var requiredTransportMode: String? = null,
    var requiredMode: String? = null
) : Serializable {

    /**
     * Set by get before downloading and reset in both callbacks before any listener is notified;
     * while true, get queues callers instead of requesting again.
     */
    @VisibleForTesting
    var transportModesRequesting = false

    @VisibleForTesting
    val listenerPending: MutableList<InventoryStoreJsonListener> = CopyOnWriteArrayList()

    /**
     * Provider id to color string; replaced wholesale on success, filled from the disk cache on
     * failure only when empty.
     */
    @VisibleForTesting
    val providerColorsMap: MutableMap<String, String> = ConcurrentHashMap()

    private val hasAvailableTransportModes: Boolean
        get() = multiPathTransportModesHolder.areTransportModesAvailable()

    /**
     * Returns true only when the stored inventory, its vehicles, its co2Info and the holder's
     * transport modes are all present. The listener's copy carries the holder's current transport
     * modes instead of the stored ones, and true is returned even with a null listener.
     */
    @VisibleForTesting
    fun checkFromCache(listener: InventoryStoreJsonListener?): Boolean {
        val inventoryStoreJson = inventoryStoreJson
        val vehiclesStoreJson = inventoryStoreJson?.vehicles
        val lowEmissionJson = inventoryStoreJson?.co2Info

        if (inventoryStoreJson != null && vehiclesStoreJson != null && hasAvailableTransportModes && lowEmissionJson != null) {
            listener?.onInventoryRequestSuccess(
                inventoryStoreJson.copy(transportMode = multiPathTransportModesHolder.getTransportModes())
            )
            return true
        }

        return false
    }

    fun get(context: Context, listener: InventoryStoreJsonListener? = null) {
        if (checkFromCache(listener)) return

        // While a request is in flight, further callers are queued and answered when it ends.
        // A null listener is not queued.
        if (transportModesRequesting) {
            listener?.also { listenerPending.add(it) }
            return
        }

        // Resetting this flag before notifying lets a listener that calls get from its callback
        // start a fresh request instead of joining a finished one.
        transportModesRequesting = true

        CalvevelDownloadManager.getInventory(GetInventoryRequest.Params(), object :
            RequestListener<InventoryStoreJson> {
            override fun onRequestFailure(throwable: Throwable) {
                Logger.w(throwable)

                transportModesRequesting = false

                onInventoryRequestFailure(context, listener)
            }

            override fun onRequestSuccess(result: InventoryStoreJson) {
                transportModesRequesting = false

                onInventoryRequestSuccess(context, result, listener)
            }
        })
    }

    /**
     * Returns null when no color is known for the provider.
     */
    fun getColor(provider: String?): String? {
        return providerColorsMap[provider]
    }

    @get:VisibleForTesting
    val transportModes: List<TransportModeStoreJson>
        get() = multiPathTransportModesHolder.getTransportModes()

    /**
     * Example: requiredMode "x" with modes available resolves via findProvider("x",
     * requiredTransportMode, true); if that gives null, or requiredMode is null, empty or has no
     * modes to match, requiredTransportMode is returned.
     */
    val requiredTransportModes: String?
        get() {
            var resolvedMode: String? = null

            val currentRequiredMode = requiredMode
            if (currentRequiredMode != null) {
                if (currentRequiredMode.isNotEmpty() && hasAvailableTransportModes) {
                    resolvedMode = currentRequiredMode
                }

                resolvedMode?.run {
                    resolvedMode =
                        multiPathTransportModesHolder.findProvider(this, requiredTransportMode, true)
                }
            }

            return resolvedMode ?: requiredTransportMode
        }

    /**
     * @param context  Context
     * @param listener InventoryStoreJsonListener?
     */
    @VisibleForTesting
    fun onInventoryRequestFailure(context: Context, listener: InventoryStoreJsonListener?) {
        // Snapshotting and clearing first means each queued listener is answered exactly once,
        // even if a callback calls get again.
        val pending = listenerPending.toList()
        listenerPending.clear()

        // On failure the direct and queued listeners get the disk-cached inventory if any, else an
        // error.
        val inventoryStoreJson = cacheManager.getFromCache(context)
        (listOfNotNull(listener) + pending).forEach {
            if (inventoryStoreJson != null) {
                it.onInventoryRequestSuccess(inventoryStoreJson)
            } else {
                it.onInventoryRequestError()
            }
        }

        if (inventoryStoreJson != null) {
            if (providerColorsMap.isEmpty()) {
                providerColorsMap.putAll(inventoryStoreJson.colors)
            }
        }
    }

    @VisibleForTesting
    fun onInventoryRequestSuccess(
        context: Context,
        store: InventoryStoreJson?,
        listener: InventoryStoreJsonListener?
    ) {
        // Cleared even for a null store; then no listener is called and the queue is still
        // emptied.
        providerColorsMap.clear()

        if (store != null) {
            // Written to the companion field, so checkFromCache on any instance can answer from it
            // next time.
            inventoryStoreJson = store
            cacheManager.save(context, store)

            val transports = store.transportMode
            // A null transportMode keeps the holder's previous modes.
            if (transports != null) {
                multiPathTransportModesHolder.setTransportModes(transports)
            }

            listener?.onInventoryRequestSuccess(store)
            for (pendingListener in listenerPending) {
                pendingListener.onInventoryRequestSuccess(store)
            }

            // Colors are added after the listeners run, so getColor finds none from within those
            // callbacks.
            providerColorsMap.putAll(store.colors)
        }

        listenerPending.clear()
    }

    /**
     * Resets the holder's selection to the default transport mode.
     */
    fun reInitMultiPathOptions() {
        multiPathTransportModesHolder
            .setSelectedTransportMode(TransportModeStoreJson.defaultTransportMode)
    }

    /**
     * Success may carry the in-memory copy, a fresh result or the disk-cached one; error is sent
     * only when the download fails and the disk cache is empty.
     */
    interface InventoryStoreJsonListener {
        fun onInventoryRequestSuccess(inventoryStoreJson: InventoryStoreJson)
        fun onInventoryRequestError()
    }

    companion object {

        const val TRANSPORT_BIKE_ID = "velo"
        const val TRANSPORT_CAR_ID = "voiture"
        const val TRANSPORT_MOTORBIKE_ID = "motorbike"
        const val TRANSPORT_PUBLIC_TRANSPORT_ID = "tc"
        const val TRANSPORT_TAXI_ID = "taxi"
        const val TRANSPORT_CARPOOLING_ID = "covoiturage"
        const val TRANSPORT_PEDESTRIAN_ID = "pieton"
        const val TRANSPORT_TRAIN_ID = "train"
        const val TRANSPORT_AUTOCAR_ID = "autocar"
        const val TRANSPORT_TROTTINETTE_ID = "trottinette"

        /**
         * The only ids for which hasTransportOptions returns true.
         */
        private val TRANSPORT_OPTION_IDS = arrayOf(
            TRANSPORT_CAR_ID, TRANSPORT_MOTORBIKE_ID, TRANSPORT_BIKE_ID,
            TRANSPORT_PEDESTRIAN_ID, TRANSPORT_TROTTINETTE_ID
        )

        @VisibleForTesting
        internal var inventoryStoreJson: InventoryStoreJson? = null

        /**
         * Replaceable so tests can avoid real disk access.
         */
        @VisibleForTesting
        internal var cacheManager = InventoryCacheManager

        /* For Unit testing */
        @VisibleForTesting
        val ALL_MODES = arrayOf(
            TRANSPORT_CAR_ID, TRANSPORT_PUBLIC_TRANSPORT_ID, TRANSPORT_BIKE_ID,
            TRANSPORT_TAXI_ID, TRANSPORT_TROTTINETTE_ID, TRANSPORT_MOTORBIKE_ID,
            TRANSPORT_PEDESTRIAN_ID, TRANSPORT_CARPOOLING_ID, TRANSPORT_TRAIN_ID,
            TRANSPORT_AUTOCAR_ID
        )

        @JvmStatic
        fun filterFavorites(all: List<TransportModeStoreJson>?): List<TransportModeStoreJson> {
            return all?.filterTo(ArrayList()) {
                it.fitForFavourite
            } ?: emptyList()
        }

        /**
         * Null when the inventory has no transport modes or none match.
         */
        fun findTransportModeThatMatches(
            inventory: InventoryStoreJson,
            matches: (TransportModeStoreJson) -> Boolean
        ): TransportModeStoreJson? {
            return inventory.transportMode?.firstOrNull(matches)
        }

        /**
         * Null when vehicles or providers are missing or no provider matches.
         */
        fun findProviderThatMatches(
            inventory: InventoryStoreJson,
            matches: (ProviderJson) -> Boolean
        ): ProviderJson? {
            return inventory.vehicles?.providers?.firstOrNull(matches)
        }

        /**
         * Shared singleton; the public constructor still allows other instances, which share the
         * inventory and cache manager but keep their own flag, queue and colors.
         */
        private val instance = InventoryStoreJsonHelper()

        @JvmStatic
        fun getInstance() = instance

        @JvmStatic
        fun hasTransportOptions(providerId: String?): Boolean {
            return TRANSPORT_OPTION_IDS.contains(providerId)
        }

        @JvmStatic
        fun isProviderMotorbike(providerId: String?): Boolean {
            return "motorbike" == providerId
        }

        @JvmStatic
        fun isProviderCar(providerId: String?): Boolean {
            // Compares against "car", not TRANSPORT_CAR_ID ("voiture"), so this checks provider
            // ids while isTransportModeCar checks transport mode ids.
            return "car" == providerId
        }

        @JvmStatic
        fun isTransportModeCar(transportModeId: String?): Boolean {
            return TRANSPORT_CAR_ID == transportModeId
        }

        @JvmStatic
        fun isTransportModeMotorbike(transportModeId: String?): Boolean {
            return TRANSPORT_MOTORBIKE_ID == transportModeId
        }
    }
}
