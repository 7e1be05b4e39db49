/*
 * Sizes the collapsed map from the screen, using a fraction of the width in portrait and a fixed
 * dimension otherwise.
 */
package com.calvevel.app.util

import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager
import com.calvevel.app.R

object ReducedMapsHelper {

    private const val REDUCED_MAP_RATIO = 0.72f

    @JvmStatic
    fun getReducedMapSize(context: Context): Int {
        return computeReducedMapSize(context, REDUCED_MAP_RATIO)
    }

    @JvmStatic
    fun computeReducedMapSize(context: Context, ratio: Float): Int {
        val displayMetrics = DisplayMetrics()
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager?
        var reducedMapSize: Int
        if (wm != null) {
            wm.defaultDisplay.getMetrics(displayMetrics)
            val width = displayMetrics.widthPixels
            val height = displayMetrics.heightPixels
            // Portrait only. For example, a width of 1080 at ratio 0.72 gives 777 after
            // truncation. Square and landscape screens fall back to map_collapsed_height, as does
            // a missing WindowManager.
            if (width < height) {
                reducedMapSize = (width * ratio).toInt()
            } else {
                reducedMapSize = context.resources.getDimensionPixelSize(R.dimen.map_collapsed_height)
            }
        } else {
            reducedMapSize = context.resources.getDimensionPixelSize(R.dimen.map_collapsed_height)
        }
        return reducedMapSize
    }
}
