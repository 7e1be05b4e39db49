/*
 * Maps a file name to a file in the app's cache directory and wraps reading, writing and deleting
 * that file. Reads return null when the file is absent or the reader fails, and write failures are
 * logged and swallowed.
 */
package com.calvevel.webservices.resource.json

import android.content.Context
import com.calvevel.utils.Logger
import java.io.File

/**
 * cache manager used to cache object as json
 */
object CacheManager {

    private fun getCacheFile(context: Context, fileName: String): File {
        return File(context.cacheDir, fileName)
    }

    internal fun clear(context: Context, fileName: String): Boolean {
        // Returns false when nothing was deleted, for example if the file does not exist.
        return getCacheFile(context, fileName).delete()
    }

    internal fun <T : Cachable> fromCache(context: Context, fileName: String, fromCache: (File) -> T): T? {
        return try {
            var cacheFile: File? = getCacheFile(context, fileName)
            // A missing file becomes null, so the caller's reader is never called for it.
            cacheFile = if (cacheFile!!.exists()) cacheFile else null
            cacheFile?.let { fromCache(it) }
        } catch (t: Throwable) {
            Logger.w(t)
            null
        }
    }

    internal fun toCache(context: Context, cachableObject: Cachable, fileName: String) {
        try {
            cachableObject.toCache(getCacheFile(context, fileName))
        } catch (t: Exception) {
            Logger.w(t)
        }
    }
}
