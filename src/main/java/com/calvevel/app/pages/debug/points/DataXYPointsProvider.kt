/*
 * Contract for supplying debug points for a context; the result may be null.
 */
package com.calvevel.app.pages.debug.points

import android.content.Context

interface DataXYPointsProvider {
    fun requestPoints(context: Context): List<DataXYDebugPoint>?
}
