/*
 * Uploads the Parse installation in the background through WorkManager. createWorker builds a
 * request that needs a network and uses exponential backoff, and runWorker enqueues it under one
 * unique name. startWork bridges the Parse save callback to the future WorkManager waits on. A
 * failed save asks for a retry instead of failing, so the work repeats until a save succeeds or
 * the request is replaced.
 */
package com.calvevel.app.alerting

import android.content.Context
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.google.common.util.concurrent.ListenableFuture
import com.calvevel.app.util.ParseHelper
import com.calvevel.utils.Logger
import com.parse.ParseException
import com.parse.SaveCallback
import java.util.concurrent.TimeUnit

class CalvevelParseWorker(val context: Context, params: WorkerParameters) : ListenableWorker(context, params) {

    companion object {
        const val WORKER_NAME = "parse_worker"
        /**
         * This is the base retry delay; with exponential backoff, retries wait about 30 s, then 60
         * s, then 120 s.
         */
        const val BACKOFF_DELAY_MILLIS = 30000L

        private fun onParseSaveResult(completer: CallbackToFutureAdapter.Completer<Result>, e: ParseException?) {
            if (e == null) {
                Logger.d("FCM token saved to installation")
                completer.set(Result.success())
            } else {
                Logger.d("FCM token upload failed ${e.stackTrace}")
                completer.set(Result.retry())
            }
        }

        private fun saveParseInstallation(completer: CallbackToFutureAdapter.Completer<Result>): Any {
            ParseHelper.save(SaveCallback { e -> onParseSaveResult(completer, e) })
            // The returned value only labels the future for debugging; the real result arrives
            // later through the completer.
            return "parse save"
        }

        fun createWorker(): OneTimeWorkRequest {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()
            return OneTimeWorkRequest.Builder(CalvevelParseWorker::class.java)
                .setBackoffCriteria(
                    BackoffPolicy.EXPONENTIAL,
                    BACKOFF_DELAY_MILLIS,
                    TimeUnit.MILLISECONDS
                )
                .setConstraints(constraints)
                .build()
        }

        fun runWorker(context: Context, worker: OneTimeWorkRequest) {
            WorkManager.getInstance(context)
                .enqueueUniqueWork(WORKER_NAME, ExistingWorkPolicy.REPLACE, worker)
        }

    }

    override fun startWork(): ListenableFuture<Result> {
        return CallbackToFutureAdapter.getFuture { completer -> saveParseInstallation(completer) }
    }
}
