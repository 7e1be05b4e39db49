/*
 * Deletes the database named by DATABASE_NAME through the given Context and returns whether the
 * deletion succeeded.
 */
package com.calvevel.app.util

import android.content.Context

object DataBerriesSQLiteHelper {

    const val DATABASE_NAME = "DataBerriesDB"

    @JvmStatic
    fun deleteDataBerriesDatabase(context: Context): Boolean {
        return context.deleteDatabase(DATABASE_NAME)
    }

}
