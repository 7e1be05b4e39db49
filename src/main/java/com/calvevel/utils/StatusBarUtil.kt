/*
 * Sets the colour of an activity's status bar and reads the bar's height from the platform's
 * dimension resources.
 */
package com.calvevel.utils

import android.app.Activity
import android.content.Context

/**
 * Colour and height of the system status bar.
 */
object StatusBarUtil {

    @JvmStatic
    fun setStatusBarColor(activity: Activity?, color: Int) {
        activity?.window?.statusBarColor = color
    }

    @JvmStatic
    fun getStatusBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        // An id of 0 means the resource is missing, and the height is then 0.
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }
}
