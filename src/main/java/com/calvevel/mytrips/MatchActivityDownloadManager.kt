/*
 * A singleton that sets up platform config and the web service, keeps the current match activity
 * id, app version and device id, and schedules MyTripsWorker on a one-day period. matchActivity
 * wraps params in a MatchActivityRequest, runs it through CalvevelWebServiceManager and emits the
 * worker Result on the main thread. The callback variant stores its subscription in disposable and
 * disposes it once the listener has been told. initialize must run before the lateinit fields are
 * read.
 */
package com.calvevel.mytrips

import android.content.Context

import androidx.annotation.VisibleForTesting
import androidx.work.ListenableWorker

import com.calvevel.services.requests.CalvevelWebServiceManager
import com.calvevel.services.utils.PlatformConfig
import com.calvevel.utils.PreferencesHelper

import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Class handling the Match Trip worker.
 */
@Suppress("TooManyFunctions")
internal object MatchActivityDownloadManager {

    /**
     * Guards the one-time setup; the id, version and device fields are still refreshed on every
     * initialize call.
     */
    private var initialized: Boolean = false
    lateinit var matchActivityId: String
    lateinit var appVersion: String
    lateinit var deviceId: String

    private const val oneDayMillis = 24 * 60 * 60 * 1000L

    internal var disposable: Disposable? = null
    private val logTag = "MatchActivityDM"

    @JvmStatic
    @Suppress("MagicNumber")
    fun initialize(context: Context, version: String, id: String) {
        if (!initialized) {
            // Initializing Platform config, necessary to get platform url
            PlatformConfig.initialize(context)
        }
        if (!CalvevelWebServiceManager.isInitialized()) {
            CalvevelWebServiceManager.initialize(context)
        }

        matchActivityId = PreferencesHelper.getInstance(context).matchActivityId()
        this.appVersion = version
        this.deviceId = id

        if (!initialized) {
            // True when the stored worker time is more than a day old; for example, a time stored
            // 25 hours ago gives now minus 24 hours greater than it, so the worker is launched at
            // once.
            val isInitialLaunch =
                System.currentTimeMillis() - oneDayMillis > PreferencesHelper.getInstance(context).timeMyTripWorker

            if (isInitialLaunch) {
                MyTripsWorker.launch(context)
            }

            // Scheduling happens on the first initialize whether or not the worker was launched;
            // isInitialLaunch is passed along to it.
            MyTripsWorker.schedule(
                context,
                oneDayMillis,
                isInitialLaunch
            )
        }
        // Set only after scheduling, so later calls skip both the platform setup and the worker
        // scheduling.
        initialized = true
    }

    @VisibleForTesting
    fun cancelRequest() {
        // Disposes the last subscription stored by matchActivity; it does nothing when there is
        // none.
        disposable?.dispose()
    }

    @VisibleForTesting
    fun loadRequest(
        request: MatchActivityRequest,
        requestScheduler: Scheduler = Schedulers.io(),
        parsingScheduler: Scheduler = Schedulers.computation(),
        acceptError: Boolean = false
    ) = CalvevelWebServiceManager.getInstance().loadRequest(
        request,
        requestScheduler,
        parsingScheduler,
        acceptError
    )

    /**
     * The request runs on the io scheduler and parsing runs on computation, which are the
     * loadRequest defaults; only delivery moves to the main thread.
     */
    fun matchActivity(params: MatchActivityRequest.Params): Observable<ListenableWorker.Result> {
        return loadRequest(MatchActivityRequest(params))
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * result is ignored: every parsed Result, including retry or failure, reaches the listener as
     * success.
     */
    private fun handleSuccess(callback: MatchActivityRequestListener, result: ListenableWorker.Result?) {
        callback.onRequestSuccess()
        disposable?.dispose()
    }

    private fun handleFailure(
        callback: MatchActivityRequestListener,
        throwable: Throwable
    ) {
        callback.onRequestFailure(throwable)
        disposable?.dispose()
    }

    /**
     * Method using RXJava to manage responses from the request.
     */
    fun matchActivity(
        params: MatchActivityRequest.Params,
        callback: MatchActivityRequestListener
    ) {
        // The subscription is kept so that cancelRequest or the handlers can dispose it.
        disposable = matchActivity(params).subscribe(
            { result -> handleSuccess(callback, result) },
            { throwable -> handleFailure(callback, throwable) }
        )
    }

    /**
     * Update the current match activity to use the last received one.
     */
    fun updateMatchActivityId(context: Context, activityId: String) {
        // Persisted first, so a later initialize, which reloads the id from preferences, sees the
        // new value.
        PreferencesHelper.getInstance(context).updateMatchActivityId(activityId)
        this.matchActivityId = activityId
    }
}
