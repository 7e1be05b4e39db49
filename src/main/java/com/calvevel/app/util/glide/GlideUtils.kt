/*
 * Converts dp sizes into pixel-based Glide request options and tells whether a context's
 * underlying activity is destroyed.
 */
package com.calvevel.app.util.glide

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources

import androidx.fragment.app.FragmentActivity

import com.bumptech.glide.request.RequestOptions

import kotlin.jvm.JvmStatic

object GlideUtils {
    @JvmStatic
    fun insideCenter(width: Int, height: Int): RequestOptions {
        // System density is used, so a width of 100 at density 2.75 gives 275 pixels, with
        // fractions truncated.
        val scale = Resources.getSystem().displayMetrics.density
        val targetWidth = (width * scale).toInt()
        val targetHeight = (height * scale).toInt()
        return RequestOptions.bitmapTransform(InsideCenter(targetWidth, targetHeight)).autoClone()
    }

    fun isDestroyed(context: Context): Boolean {
        return if (context is FragmentActivity) {
            context.isDestroyed
        } else if (context is Activity) {
            context.isDestroyed
        } else if (context is ContextWrapper) {
            // Wrappers are unwrapped recursively; a context that is neither an activity nor a
            // wrapper counts as not destroyed.
            isDestroyed(context.baseContext)
        } else false
    }
}
