package com.calvevel.app.util

import android.content.Context

import java.io.File

/**
 * Util to make easy the access to the data storage according the application id.
 */
object DataStorageHelper {

    private const val SHARED_PREFS_DIR = "shared_prefs"
    private const val DATABASES_DIR = "databases"
    private const val FILES_DIR = "files"
    private const val CACHE_DIR = "cache"
    /**
     * The data folder are expected to be accessed from the context of the app : [Application#getFilesDir]
     */
    @JvmStatic
    fun clear(context: Context) {
        val dataDir: String = context.applicationInfo.dataDir
        // false keeps the four folders themselves and removes only what they contain.
        clearDirectory(File(dataDir, SHARED_PREFS_DIR), false)
        clearDirectory(File(dataDir, DATABASES_DIR), false)
        clearDirectory(File(dataDir, FILES_DIR), false)
        clearDirectory(File(dataDir, CACHE_DIR), false)
    }

    private fun clearDirectory(file: File, deleteFile: Boolean) {
        if (!file.exists()) return
        if (file.isDirectory) {
            // Children are emptied before their directory is deleted, since File.delete fails on a
            // non-empty directory.
            for (child in file.listFiles()) {
                clearDirectory(child, true)
            }
        }
        if (deleteFile) {
            file.delete()
        }
    }
}
