/*
 * Acts as the mapping library's location engine but keeps every callback and pending-intent
 * registration itself and forwards it to whichever provider is currently assigned.
 * initExternalLocationServices installs this object in LocationEngineManager and sets the
 * provider, whose setter moves all stored registrations from the old provider to the new one.
 * Engine callbacks are wrapped in platform LocationCallback adapters, so provider results come
 * back as LocationEngineResult. Locations pushed by the provider through onMyLocationChanged are
 * cached and also fanned out to every registered callback. releaseExternalLocationServices drops
 * the provider, the registrations and the installed engine.
 */
package com.calvevel.location

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.location.Location
import android.os.Looper
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.mapbox.android.core.location.LocationEngine
import com.mapbox.android.core.location.LocationEngineCallback
import com.mapbox.android.core.location.LocationEngineRequest
import com.mapbox.android.core.location.LocationEngineResult
import java.util.HashMap
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

/**
 * Location engine delegating to an interchangeable [CalvevelLocationProvider].
 */
object CalvevelLocationServices : OnMyLocationChangedListener, LocationEngine {

    /**
     * Set by onMyLocationChanged and cleared by forgetLastLocation; while non-null,
     * getLastLocation answers from it without asking the provider.
     */
    internal var lastLocation: Location? = null
    /**
     * Keyed by the caller's callback so that a repeated request replaces its registration; the
     * value keeps the wrapper actually handed to the provider, which is the object that must be
     * passed back to remove it.
     */
    private val callbacks = HashMap<LocationEngineCallback<LocationEngineResult>, CallbackRegistration>()
    /**
     * Same scheme for pending intents, which are passed to the provider unwrapped.
     */
    private val intents = HashMap<PendingIntent, IntentRegistration>()

    internal var internalLocationProvider: CalvevelLocationProvider? = null
        set(value) {
            field?.removeLocationChangedListener(this)
            // Unregister callbacks from previous provider and register on the new one
            callbacks.values.forEach {
                field?.removeLocationUpdates(it.callback)
                value?.requestLocationUpdates(it.request, it.callback, it.looper)
            }
            intents.values.forEach {
                field?.removeLocationUpdates(it.intent)
                value?.requestLocationUpdates(it.request, it.intent)
            }
            value?.addLocationChangedListener(this)
            // Assigned last because every field call above must still reach the old provider to
            // unregister from it.
            field = value
        }

    /**
     * Setting the provider to null first runs the setter, which unregisters all stored
     * registrations from the old provider; clearing the maps before that would leave them
     * registered there.
     */
    private fun reset() {
        internalLocationProvider = null
        callbacks.clear()
        intents.clear()
        LocationEngineManager.setLocationEngine(null)
    }

    /**
     * Callers without a callback (the pending-intent paths) get only the false result, so nothing
     * reports the failure.
     */
    private fun ensureProviderInitialized(callback: LocationEngineCallback<LocationEngineResult>? = null): Boolean {
        val isInitialized = isLocationProviderInitialized()
        if (!isInitialized) {
            callback?.onFailure(LocationException("Location Provider not initialized. Please call 'initExternalLocationServices()' method before!"))
        }
        return isInitialized
    }

    @JvmStatic
    @JvmOverloads
    fun initExternalLocationServices(provider: CalvevelLocationProvider = CalvevelLocationManager.getInstance()) {
        // If this object is already installed it is reused, so calling again with another provider
        // just switches providers through the setter.
        var engine = LocationEngineManager.getLocationEngine()
        if (engine !is CalvevelLocationServices) {
            engine = CalvevelLocationServices
            LocationEngineManager.setLocationEngine(engine)
        }
        (engine as CalvevelLocationServices).internalLocationProvider = provider
    }

    @JvmStatic
    fun releaseExternalLocationServices() {
        val engine = LocationEngineManager.getLocationEngine()
        if (engine is CalvevelLocationServices) {
            engine.reset()
        }
    }


    /**
     * Clears the last known location so that the next location received will not be obsolete
     */
    fun forgetLastLocation() {
        val engine = LocationEngineManager.getLocationEngine()
        if (engine is CalvevelLocationServices) {
            lastLocation = null
        }
    }

    fun isLocationProviderInitialized(): Boolean {
        return internalLocationProvider != null
    }

    @SuppressLint("MissingPermission")
    override fun getLastLocation(callback: LocationEngineCallback<LocationEngineResult>) {
        // A cached location is returned even when no provider is set; only an empty cache reaches
        // the provider or the failure path.
        lastLocation?.let {
            callback.onSuccess(LocationEngineResult.create(listOf(it)))
        } ?: run {
            if (ensureProviderInitialized(callback)) {
                internalLocationProvider?.getLastLocation(generateLocationCallback(callback))
            }
        }
    }

    /**
     * Each pushed location goes to all registered callbacks regardless of the interval or priority
     * in their requests.
     */
    override fun onMyLocationChanged(location: Location) {
        lastLocation = location
        LocationResult.create(listOf(location)).let { result ->
            callbacks.values.forEach {
                it.callback.onLocationResult(result)
            }
        }
    }

    override fun removeLocationUpdates(callback: LocationEngineCallback<LocationEngineResult>) {
        // An unknown callback does nothing; a known one is dropped from the map even when no
        // provider is set, in which case it also receives onFailure.
        callbacks.remove(callback)?.let {
            if (ensureProviderInitialized(callback)) {
                internalLocationProvider?.removeLocationUpdates(it.callback)
            }
        }
    }

    @SuppressLint("MissingPermission")
    override fun requestLocationUpdates(
        request: LocationEngineRequest,
        callback: LocationEngineCallback<LocationEngineResult>,
        looper: Looper?
    ) {
        toLocationRequest(request).let {
            // On a repeated request the existing wrapper is kept but removed from the provider,
            // then stored with the new request and looper so the following request is the
            // provider's latest one.
            val registration = callbacks[callback]?.let { existing ->
                // We need to reset the provider listener to be sure that we call the requestLocationUpdates at last
                internalLocationProvider?.removeLocationUpdates(existing.callback)
                CallbackRegistration(it, existing.callback, looper).also { updated ->
                    callbacks[callback] = updated
                }
            } ?: CallbackRegistration(
                it,
                generateLocationCallback(callback),
                looper
            ).also { registration ->
                    callbacks[callback] = registration
            }

            // The registration is stored even without a provider, so a later provider assignment
            // replays it via the setter while the caller gets onFailure now.
            if (ensureProviderInitialized(callback)) {
                internalLocationProvider?.requestLocationUpdates(it, registration.callback, looper)
            }
        }
    }

    override fun removeLocationUpdates(pendingIntent: PendingIntent) {
        intents.remove(pendingIntent)
        if (ensureProviderInitialized()) {
            internalLocationProvider?.removeLocationUpdates(pendingIntent)
        }
    }

    private fun toLocationRequest(request: LocationEngineRequest): LocationRequest {
        // Any unrecognised engine priority falls back to high accuracy.
        val priority = when (request.priority) {
            LocationEngineRequest.PRIORITY_HIGH_ACCURACY -> LocationRequest.PRIORITY_HIGH_ACCURACY
            LocationEngineRequest.PRIORITY_BALANCED_POWER_ACCURACY -> LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
            LocationEngineRequest.PRIORITY_LOW_POWER -> LocationRequest.PRIORITY_LOW_POWER
            else -> LocationRequest.PRIORITY_HIGH_ACCURACY
        }
        return LocationRequest.create()
            .setInterval(request.interval)
            .setPriority(priority)
            .setMaxWaitTime(request.maxWaitTime)
            .setFastestInterval(request.fastestInterval)
            .setSmallestDisplacement(request.displacement)
    }


    /**
     * Adapter that converts the provider's LocationResult into a LocationEngineResult for the
     * caller's callback.
     */
    private fun generateLocationCallback(callback: LocationEngineCallback<LocationEngineResult>) = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            locationResult?.let {
                callback.onSuccess(
                    LocationEngineResult.create(
                        locationResult.locations
                    )
                )
            } ?: callback.onFailure(LocationException("No location found"))
        }
    }

    @SuppressLint("MissingPermission")
    override fun requestLocationUpdates(request: LocationEngineRequest, pendingIntent: PendingIntent) {
        toLocationRequest(request).let {
            // Both branches store the same registration; only a repeat also removes the intent
            // from the provider before it is requested again.
            if (intents[pendingIntent] == null) {
                intents[pendingIntent] = IntentRegistration(it, pendingIntent)
            } else {
                intents[pendingIntent] = IntentRegistration(it, pendingIntent)
                // We need to reset the provider listener to be sure that we call the requestLocationUpdates at last
                internalLocationProvider?.removeLocationUpdates(pendingIntent)
            }
            // Without a provider the stored registration waits for the setter and no failure is
            // reported.
            if (ensureProviderInitialized()) {
                internalLocationProvider?.requestLocationUpdates(it, pendingIntent)
            }
        }
    }


    /**
     * Kept so the provider setter can replay the request, wrapper and looper on a new provider.
     */
    class CallbackRegistration(val request: LocationRequest, val callback: LocationCallback, val looper: Looper?)
    class IntentRegistration(val request: LocationRequest, val intent: PendingIntent)

    class LocationException(message: String) : Exception(message)
}
