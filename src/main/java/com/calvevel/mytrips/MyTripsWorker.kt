/*
 * Downloads match-activity data in the background through WorkManager, and only runs while the
 * device has a network connection. The companion can enqueue a single run, or a periodic run under
 * the unique name REQUEST_TAG, and it can query or cancel that unique work. The one-time request
 * from launch is not given the unique name, so isRunning and cancel do not see it. createWork
 * builds request parameters from MatchActivityDownloadManager and turns its single emission into
 * the worker result. A successful run saves its completion time in preferences.
 */
package com.calvevel.mytrips

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.RxWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.calvevel.utils.Logger
import com.calvevel.utils.PreferencesHelper
import io.reactivex.Single
import java.util.concurrent.TimeUnit

class MyTripsWorker(val appContext: Context, val params: WorkerParameters) :
    RxWorker(appContext, params) {

    companion object {
        const val REQUEST_TAG = "MyTripsWorker.Worker"
        const val MAX_ATTEMPT = 4

        fun launch(context: Context) {
            WorkManager.getInstance(context).enqueue(
                OneTimeWorkRequestBuilder<MyTripsWorker>()
                    .setConstraints(
                        Constraints.Builder().setRequiredNetworkType(
                            NetworkType.CONNECTED
                        ).build()
                    )
                    .build()
            )
        }

        fun isRunning(context: Context): Boolean {
            // REQUEST_TAG is used here as a unique work name, so the lookup only matches work that
            // schedule enqueued.
            val statuses = WorkManager.getInstance(context).getWorkInfosForUniqueWork(REQUEST_TAG)
            return try {
                var running = false
                // get() blocks until WorkManager answers, and any exception it throws is caught
                // below and reported as not running.
                val workStatusList = statuses.get()
                if (workStatusList.isNotEmpty()) {
                    // The loop stops at the first entry that is neither RUNNING nor ENQUEUED, so
                    // the result is true only if every entry is in one of those states. An empty
                    // list gives false.
                    for (workStatus in workStatusList) {
                        running = workStatus.state == WorkInfo.State.RUNNING
                                || workStatus.state == WorkInfo.State.ENQUEUED
                        if (!running) {
                            break
                        }
                    }
                }
                running
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        }

        fun cancel(context: Context) {
            WorkManager.getInstance(context).cancelUniqueWork(REQUEST_TAG)
        }

        /**
         * The rate is in milliseconds. With replace set to true the existing schedule is swapped
         * for the new one, and with false, KEEP leaves any existing schedule untouched.
         */
        fun schedule(context: Context, rate: Long, replace: Boolean) {

            // flex window of five minutes
            val networkRequest = PeriodicWorkRequestBuilder<MyTripsWorker>(
                rate,
                TimeUnit.MILLISECONDS,
                300000L,
                TimeUnit.MILLISECONDS
            )
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build()

            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                REQUEST_TAG,
                if (replace) ExistingPeriodicWorkPolicy.REPLACE else ExistingPeriodicWorkPolicy.KEEP,
                networkRequest
            )
        }

        /**
         * The result is returned unchanged, and on success the current time is saved so callers
         * can tell when the last download finished.
         */
        private fun logWorkResult(worker: MyTripsWorker, workResult: ListenableWorker.Result): ListenableWorker.Result {
            when (workResult) {
                is ListenableWorker.Result.Failure -> {
                    Logger.e("Single failure count ${worker.params.runAttemptCount}")
                }
                is ListenableWorker.Result.Success -> {
                    Logger.e("Single success ")
                    PreferencesHelper.getInstance(worker.appContext).saveMyTripWorkerTime(
                        System.currentTimeMillis()
                    )
                }
                is ListenableWorker.Result.Retry -> {
                    Logger.e("Single retry count ${worker.params.runAttemptCount}")
                }
            }
            return workResult
        }
    }

    override fun createWork(): Single<Result> {

        // The last flag is true while runAttemptCount is below 4. For example, it is true on
        // attempt count 3 and false from 4 onward.
        val workerParams =
            MatchActivityRequest.Params(
                MatchActivityDownloadManager.matchActivityId,
                MatchActivityDownloadManager.appVersion,
                MatchActivityDownloadManager.deviceId,
                params.runAttemptCount < MAX_ATTEMPT)
        Logger.e("Param " + workerParams.urlWithParams)
        return MatchActivityDownloadManager
            .matchActivity(workerParams)
            .singleOrError()
            .map {
                logWorkResult(this, it)
            }
    }
}
