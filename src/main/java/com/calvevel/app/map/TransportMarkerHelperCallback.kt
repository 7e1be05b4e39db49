/*
 * Lets a caller receive the rendered marker bitmap once it is ready.
 */
package com.calvevel.app.map

import android.graphics.Bitmap

interface TransportMarkerHelperCallback {
    fun onMarkerReady(bitmap: Bitmap)
}
