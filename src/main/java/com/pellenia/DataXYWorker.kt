package com.pellenia

import android.content.Context
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.calvevel.event.storage.EventsManager
import java.util.concurrent.TimeUnit

class DataXYWorker(appContext: Context, params: WorkerParameters) : Worker(appContext, params) {

    companion object {
        const val uniqueWorkName = "DataXY.Worker"

        /**
         * This is true only if the unique work exists and every entry is running or enqueued.
         * `get()` blocks until the list is ready. Any failure yields false.
         */
        fun isRunning(context: Context) : Boolean {
            val list = WorkManager.getInstance(context).getWorkInfosForUniqueWork(uniqueWorkName)
            try {
                val workInfoList: List<WorkInfo?> = list.get()
                return workInfoList.isNotEmpty() &&
                        workInfoList.all { workInfo ->
                            workInfo?.state == WorkInfo.State.RUNNING || workInfo?.state == WorkInfo.State.ENQUEUED
                        }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return false
        }

        fun schedule(context: Context, interval: Long) {

            // The interval is in milliseconds. The smallest allowed flex lets each run happen only
            // near the end of its period.
            val request = PeriodicWorkRequest.Builder(
                DataXYWorker::class.java,
                interval,
                TimeUnit.MILLISECONDS,
                PeriodicWorkRequest.MIN_PERIODIC_FLEX_MILLIS,
                TimeUnit.MILLISECONDS,
            ).build()

            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                uniqueWorkName,
                ExistingPeriodicWorkPolicy.REPLACE,
                request
            )
        }

        fun cancel(context: Context) {
            WorkManager.getInstance(context).cancelUniqueWork(uniqueWorkName)
        }
    }

    override fun doWork(): Result {
        EventsManager.log(
            applicationContext, DataXY.LOG_TAG,
            "[DataXYWorker] time to send data"
        )

        // A null result means nothing is sent on this run.
        val storageEntries = collectPendingPoints(SendDestinations.getSendFlags())
        storageEntries?.forEach {
            DataXYReceiver.sendPendingData(applicationContext, it)
        }

        return Result.success()
    }

    private fun collectPendingPoints(sendFlags: Byte): List<FileStorage.FileEntry>? {
        // With no active destination, the database is never opened.
        if (sendFlags == SendDestinations.NONE) {
            return null
        }

        // add the data to be sent
        val database = LocationDatabase(applicationContext).open()

        val numberOfPoints = database.countLocations(sendFlags)

        EventsManager.log(
            applicationContext, DataXY.LOG_TAG,
            "number of points found : " + numberOfPoints
        )

        // Trace only prepared in debug mode; nothing is emitted
        if (SdkFacade.debugMode) {
            val tag = DataXY.LOG_TAG
            val message = "number of points found : " + numberOfPoints
        }

        var storageEntries : List<FileStorage.FileEntry>? = null

        // A batch is saved once enough points exist, or earlier when a delivery is due.
        if ((numberOfPoints >= DataXYPreferences.getMinimumPoints()) || DataXYPreferences.isDeliveryDue()) {
            storageEntries = DataXYReceiver.saveBatchForSending(
                applicationContext,
                database,
                numberOfPoints,
                sendFlags
            )
        }

        // The database is closed before the saved entries are sent.
        database.close()

        return storageEntries
    }
}
