/*
 * Requests the map style version through the shared web service manager, either as an Observable
 * delivered on the Android main thread or through a Callback. Callback requests keep their
 * Disposable in a concurrent map under a name built from the callback, so they can be cancelled
 * one at a time by key or all at once. The success and failure consumers each report to the
 * callback, then remove and dispose their own entry. initialize sets up PlatformConfig and the web
 * service manager that requestObservable relies on.
 */
package com.calvevel.map

import android.content.Context
import androidx.annotation.VisibleForTesting
import com.calvevel.services.requests.CalvevelInternalRequest
import com.calvevel.services.requests.CalvevelWebServiceManager
import com.calvevel.services.utils.PlatformConfig
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.ConcurrentHashMap

/**
 * Provides map services download functionality
 */
object MapServicesDownloadManager {

    /**
     * Keyed by request name; an entry leaves the map when its request succeeds or fails, through
     * cancelRequest, or through cancelRequests.
     */
    private val disposables = ConcurrentHashMap<String, Disposable>()

    /**
     * Retrieves the map style default version to apply
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    fun getMapStyleVersioning(): Observable<String> {
        // requestObservable observes on the computation scheduler by default, and this call moves
        // delivery to the main thread so callers can touch views.
        return requestObservable(GetMapStyleVersioningRequest())
            .observeOn(AndroidSchedulers.mainThread())
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    fun cancelRequests() {
        // Each subscription is disposed before the map is emptied, so no cleared request can still
        // reach its callback.
        disposables.values.forEach { disposable -> disposable.dispose() }
        disposables.clear()
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    fun getMapStyleVersioning(callback: Callback<String>): String {
        // The key is built from the callback's toString, so a second call with the same callback
        // gives the same key, and its disposable replaces the earlier one in the map.
        val requestName = "GET_MAP_STYLE_${callback}"
        val disposable =
            getMapStyleVersioning().subscribe(SuccessConsumer(callback, requestName), FailureConsumer(callback, requestName))
        disposables[requestName] = disposable
        // The caller can pass this key to cancelRequest to stop the request before it completes.
        return requestName
    }

    private class SuccessConsumer(private val callback: Callback<String>, private val key: String) : Consumer<String> {
        override fun accept(p: String) {
            callback.onRequestSuccess(p)
            // After the result is delivered, the finished request is disposed and its entry is
            // dropped, so completed requests do not build up in the map.
            cancelRequest(key)
        }
    }

    private class FailureConsumer(private val callback: Callback<String>, private val key: String) : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            callback.onRequestFailure(t)
            // Failures are cleaned up the same way as successes, so the entry is removed whichever
            // way the request ends.
            cancelRequest(key)
        }
    }


    /**
     * Cancels the request registered under the given key
     * @param key The cancellable request key
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    fun cancelRequest(key: String) = disposables.remove(key)?.dispose()

    /**
     * Initialize the MapServices module
     *
     * @param applicationContext the application context
     */
    fun initialize(applicationContext: Context) {
        PlatformConfig.initialize(applicationContext)
        // The guard avoids initializing the web service manager twice, while PlatformConfig is
        // initialized on every call.
        if (!CalvevelWebServiceManager.isInitialized()) {
            CalvevelWebServiceManager.initialize(applicationContext)
        }
    }

    //region private networking methods

    /**
     * Loads the given request through the CalvevelWebServiceManager.
     *
     * By default the request is subscribed to on Schedulers.io() and observed on Schedulers.computation().
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    private fun <T> requestObservable(
        request: CalvevelInternalRequest<T>,
        subscription: Scheduler = Schedulers.io(),
        observing: Scheduler = Schedulers.computation(),
        enablePostThrottler: Boolean = false
    ): Observable<T> {
        // Subscribes on io and observes on computation unless the caller passes other schedulers,
        // and the post throttler is off by default.
        return CalvevelWebServiceManager.getInstance().loadRequest(
            request,
            subscription,
            observing,
            enablePostThrottler
        )
    }

    // endregion

    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    interface Callback<in RESULT> {
        fun onRequestFailure(throwable: Throwable)

        fun onRequestSuccess(result: RESULT)
    }
}
