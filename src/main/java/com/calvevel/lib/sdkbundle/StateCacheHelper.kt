/*
 * Keeps instance-state bundles in an in-memory map and also writes each one as compressed JSON
 * into a "bundle" folder under the app cache directory, using a small thread pool. saveStateBundle
 * removes earlier saves of the same key from disk and memory, stores the new bundle under the key
 * plus a nanoTime suffix, and queues its write. loadStateBundle checks memory first, then reads
 * the file, waiting on that name's lock while a write for it is still running. Writers and
 * deleters share the locks map, so a delete can wait for a write in progress. After stop, saves
 * and deletes run on the calling thread.
 */
package com.calvevel.lib.sdkbundle

import android.content.Context
import android.os.Bundle

import androidx.annotation.VisibleForTesting

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

import org.json.JSONException
import org.json.JSONObject

/**
 * Saves and restores instance state bundles asynchronously.
 * Bundles are kept in a memory cache and written to disk as zipped JSON in the cache directory.
 * Read and write failures are ignored.
 */
object StateCacheHelper {

    const val LOG_TAG = "StateCacheHelper"

    const val ZIP_EXTENSION = ".zip"
    const val BUNDLE_DIR_NAME = "bundle/"

    /**
     * Threads come from the default factory but run at maximum priority.
     */
    private fun createThread(runnable: Runnable): Thread {
        val thread = Executors.defaultThreadFactory().newThread(runnable)
        thread.priority = Thread.MAX_PRIORITY
        return thread
    }

    /**
     * This is set only once the directory exists, and it is looked up again if the directory
     * disappears.
     */
    private var cachedBundleDir: File? = null

    /**
     * Maps a bundle name to the monitor held while its file is written; the entry exists only for
     * the length of that write.
     */
    private val locks = ConcurrentHashMap<String, Any>()
    /**
     * With a core size of 1, tasks run one at a time until 100 are queued. Only then are up to 7
     * more threads started. Beyond that, execute throws RejectedExecutionException, which the
     * schedule methods handle by sleeping 100 ms and retrying.
     */
    private val taskQueue = LinkedBlockingQueue<Runnable>(100)

    private val executor = ThreadPoolExecutor(1, 8, 50,
        TimeUnit.MILLISECONDS, taskQueue, StateCacheHelper::createThread)
    private val memoryCache = HashMap<String, Bundle>()

    private fun readZippedBytes(context: Context, bundleName: String): ByteArray? {
        var result: ByteArray? = null
        val bundleFile = File(this.getBundleDirectory(context, false), bundleName + ZIP_EXTENSION)

        var fis: FileInputStream? = null
        try {
            fis = FileInputStream(bundleFile)
            // The buffer is sized to the whole file, and the content is read with a single call.
            val buffer = ByteArray(bundleFile.length().toInt())
            @Suppress("ResultOfMethodCallIgnored")
            fis.read(buffer)
            result = FileTools.unZipIt(buffer)

        } catch (e: FileNotFoundException) {
            // Nothing saved under this name

        } catch (e: Exception) {
            // Unreadable state is treated as missing

        } finally {
            try {
                fis?.close()
            } catch (e: IOException) {
                // Ignored
            }
        }
        return result
    }

    private fun readBundle(context: Context, bundleName: String): Bundle? {
        val bytes = readZippedBytes(context, bundleName)
        // Null bytes mean there is no file or it could not be read. Malformed JSON also gives
        // null, so callers only ever get a bundle or null.
        return if (bytes == null) {
            null
        } else {
            val json = String(bytes, Charsets.UTF_8)
            try {
                val jsonBundle = JSONObject(json)
                BundleUtil.fromJson(jsonBundle)
            } catch (e: JSONException) {
                null
            }
        }
    }

    fun clear(context: Context) {
        // Cancelled tasks are purged, then pending saves and deletes are dropped, so none of them
        // runs after the clear.
        executor.purge()
        taskQueue.clear()
        memoryCache.clear()
        // These are names being written right now; a delete is queued for each so its file goes
        // once the write ends.
        for (bundleName in locks.keys) {
            scheduleDelete(context, bundleName)
        }
        locks.clear()
        // Deletes every other file in the directory on the calling thread.
        clearUnlockedFiles(context)
    }

    @VisibleForTesting
    fun clearFilesWithPrefix(context: Context, prefixName: String) {
        val bundleDir = this.getBundleDirectory(context, false)
        if (bundleDir.exists()) {
            // Only files named key_<number>.zip match. For example, key "map" matches
            // "map_1712.zip" but not "map_view_1.zip".
            val files = bundleDir.list { dir, name ->
                isPrefixedZip(prefixName, dir, name)
            }
            if (files != null && files.isNotEmpty()) {
                for (fileName in files) {
                    // For example, "map_1712.zip" becomes "map_1712", the same string used as the
                    // lock key.
                    val bundleName = fileName.substringBefore(ZIP_EXTENSION)
                    val lock: Any? = locks[bundleName]
                    if (lock != null) {
                        synchronized(lock) {
                            File(bundleDir, fileName).delete()
                        }
                    } else {
                        File(bundleDir, fileName).delete()
                    }
                }
            }
        }
    }

    fun debugClearMemoryCache() {
        memoryCache.clear()
    }

    fun loadStateBundle(context: Context, name: String): Bundle? {
        val cachedBundle = memoryCache[name]
        return if (cachedBundle != null) {
            // A memory hit skips both the disk and the lock.
            cachedBundle
        } else {
            val lock: Any? = locks[name]
            return if (lock == null) {
                readBundle(context, name)
            } else {
                // If a write for this name is in progress, this waits until the writer releases
                // the lock and then reads the finished file.
                synchronized(lock) {
                    memoryCache.remove(name)
                    readBundle(context, name)
                }
            }
        }
    }

    fun loadStateBundleAndClearCache(context: Context, name: String): Bundle? {
        val bundle = this.loadStateBundle(context, name)
        // Removes both the memory copy and the file, so later loads of this name return null once
        // the delete has run.
        this.memoryCache.remove(name)
        this.scheduleDelete(context, name)
        return bundle
    }

    fun saveStateBundle(context: Context, key: String, outState: Bundle): String {
        // Earlier saves of this key are deleted from disk synchronously and from memory before the
        // new name is recorded.
        this.clearFilesWithPrefix(context, key);
        memoryCache.keys.removeAll { isSaveOf(key, it) }
        // For example, key "map" at nanoTime 123456 gives "map_123456", which isSaveOf recognises
        // during later cleanup. Callers pass the returned name to loadStateBundle.
        val bundleName = key + "_" + System.nanoTime()
        // The bundle is stored in memory before its write is queued, so an immediate load returns
        // it without touching the disk.
        memoryCache[bundleName] = outState
        scheduleSave(context, bundleName, outState)
        return bundleName
    }

    fun stop(context: Context) {
        clear(context)
        // shutdownNow runs after clear; from then on, execute rejects tasks and the schedule
        // methods run them inline.
        executor.shutdownNow()
    }

    private fun getBundleDirectory(context: Context, createIfNeeded: Boolean): File {
        var bundleDir: File? = this.cachedBundleDir
        if (bundleDir != null && !bundleDir.exists()) {
            bundleDir = null
        }
        if (bundleDir == null) {
            val cacheDir: File = context.cacheDir
            bundleDir = File(cacheDir, BUNDLE_DIR_NAME)
            // Only saves pass true. Reads and deletes get a File that points into a folder that
            // may not exist.
            if (!bundleDir.exists() && createIfNeeded) {
                bundleDir.mkdirs()
            }
            if (bundleDir.exists()) {
                this.cachedBundleDir = bundleDir
            }
        }
        return bundleDir
    }

    private fun isPrefixedZip(prefixName: String, dir: File, name: String): Boolean {
        // The underscore and numeric suffix keep key "map" from matching "mapview_1.zip" or "map_view_1.zip".
        return name.endsWith(ZIP_EXTENSION) && isSaveOf(prefixName, name.removeSuffix(ZIP_EXTENSION))
    }

    private fun isSaveOf(key: String, bundleName: String): Boolean {
        // For example, with key "map", "map_42" leaves "42", which parses, so it is true;
        // "map_view_1" leaves "view_1", which does not parse, so it is false.
        return bundleName.startsWith("${key}_") && bundleName.substring(key.length + 1).toLongOrNull() != null
    }

    private fun scheduleDelete(context: Context, bundleName: String) {
        val bundleDir = getBundleDirectory(context, false)
        val file = File(bundleDir, bundleName + ZIP_EXTENSION)
        try {
            executor.execute { deleteUnlocked(bundleName, file) }
        } catch (e: RejectedExecutionException) {
            // Once the executor is shut down a retry can never be accepted, so the delete runs on
            // the calling thread.
            if (executor.isShutdown) {
                deleteUnlocked(bundleName, file)
                return
            }
            // When the queue is full, the caller blocks for 100 ms and retries recursively until
            // the task is accepted.
            Thread.sleep(100)
            scheduleDelete(context, bundleName)
        }
    }

    private fun deleteUnlocked(bundleName: String, file: File) {
        // If a write of the same name holds the lock, the delete waits until that write completes.
        val lock: Any? = locks[bundleName]
        if (lock == null) {
            file.delete()
        } else {
            synchronized(lock) {
                file.delete()
            }
        }
    }

    /**
     * Delete all files in the bundle directory, waiting for the lock of files still being written.
     */
    private fun clearUnlockedFiles(context: Context) {
        val bundleDir = this.getBundleDirectory(context, false)
        if (bundleDir.exists()) {
            val lockedFiles = bundleDir.list()
            for (fileName in lockedFiles) {
                val bundleName = fileName.substringBefore(ZIP_EXTENSION)
                val lock: Any? = locks[bundleName]
                if (lock != null) {
                    synchronized(lock) {
                        File(bundleDir, fileName).delete()
                    }
                } else {
                    File(bundleDir, fileName).delete()
                }
            }
            // Forces the next lookup to check the directory again.
            cachedBundleDir = null
        }
    }

    private fun scheduleSave(context: Context, bundleName: String, bundle: Bundle) {
        val bundleDir = this.getBundleDirectory(context, true)
        val file = File(bundleDir, bundleName + ZIP_EXTENSION)
        try {
            executor.execute { saveAsync(bundleName, file, bundle) }
        } catch (e: RejectedExecutionException) {
            if (executor.isShutdown) {
                saveAsync(bundleName, file, bundle)
                return
            }
            Thread.sleep(100)
            scheduleSave(context, bundleName, bundle)
        }
    }

    fun saveAsync(bundleName: String, file: File, state: Bundle) {
        // Each write gets a fresh monitor. The entry is removed inside the synchronized block, so
        // a waiter that then acquires the lock sees the completed file.
        val lock = Any()
        locks[bundleName] = lock
        synchronized(lock) {
            writeBundleToFile(file, state)
            locks.remove(bundleName)
        }
    }

    private fun writeBundleToFile(file: File, bundle: Bundle) {
        var json: String? = null
        try {
            // An OutOfMemoryError leaves json null, so nothing is written and a later disk read
            // returns null.
            json = BundleUtil.getJson(bundle).toString()
        } catch (e: OutOfMemoryError) {
            // Too large to serialize; nothing is written
        }
        if (!json.isNullOrEmpty()) {
            val bytes = json.toByteArray(Charsets.UTF_8)

            var bundleFos: FileOutputStream? = null
            try {
                val zbytes: ByteArray = FileTools.zipIt(bytes)
                bundleFos = FileOutputStream(file)
                // Failures while zipping or writing are swallowed, and the stream is still closed
                // in finally.
                bundleFos.write(zbytes, 0, zbytes.size)
            } catch (e: Exception) {
                // Ignored
            } finally {
                try {
                    bundleFos?.close()
                } catch (e: IOException) {
                    // Ignored
                }
            }
        }
    }
}
