/*
 * Creates toasts that either use a custom layout set through customLayoutId or fall back to the
 * platform toast. initCalvevelBrandedToast switches later calls to the branded layout.
 */
package com.calvevel.utils

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.IntDef
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes

// Constant from Toast fields: LENGTH_LONG and LENGTH_SHORT are forwarded to be retrievable
object CalvevelToast {

    const val LENGTH_SHORT = Toast.LENGTH_SHORT
    const val LENGTH_LONG = Toast.LENGTH_LONG

    /**
     * 0 means no custom layout. Any non-zero id must inflate a view that holds a TextView with id
     * android.R.id.message.
     */
    @JvmStatic
    @LayoutRes var customLayoutId: Int = 0


    @JvmStatic
    fun initCalvevelBrandedToast() {
        customLayoutId = R.layout.layout_calvevel_toast
    }

    @IntDef(LENGTH_SHORT, LENGTH_LONG)
    annotation class Duration

    @JvmStatic
    fun makeText(context: Context, @StringRes message: Int, @Duration duration: Int): Toast {
        // Resolves the string resource and delegates to the CharSequence overload.
        val resToString = context.getString(message)
        return makeText(context, resToString, duration)
    }

    @JvmStatic
    fun makeText(context: Context, message: CharSequence, @Duration duration: Int): Toast {
        if (customLayoutId != 0) {
            val toast = Toast(context)

            val inflater = LayoutInflater.from(context)
            // Inflated without a parent, so the root's layout attributes are not resolved against
            // a container.
            @SuppressLint("InflateParams") val textView = inflater.inflate(customLayoutId, null)
            val messageView = textView.findViewById<TextView>(android.R.id.message)
            messageView.text = message

            toast.view = textView
            toast.duration = duration

            return toast
        } else {
            return Toast.makeText(context, message, duration)
        }

    }
}
