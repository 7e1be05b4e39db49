/*
 * Sets or compares text on views, reachable from Java as statics. Each setText overload shows the
 * TextView and fills it when the content is usable, and hides it with GONE otherwise. It returns
 * true only when the text was set; a null TextView is left alone and returns false.
 */
package com.calvevel.app.util

import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes

object TextUtil {

    @JvmStatic
    fun equals(a: CharSequence?, b: CharSequence?): Boolean {
        // Kotlin == calls a.equals(b) after a null check, so two nulls are equal. A String and a
        // different CharSequence type holding the same characters may not be.
        return a == b
    }

    @JvmStatic
    fun isNullOrEmpty(text: CharSequence?): Boolean {
        return text == null || text.isEmpty()
    }

    @JvmStatic
    fun setText(textView: TextView?, text: String?): Boolean {
        textView?.let {
            if (text.isNullOrEmpty()) {
                it.visibility = View.GONE
            } else {
                it.visibility = View.VISIBLE
                it.text = text
                return true
            }
        }
        return false
    }

    @JvmStatic
    fun setText(textView: TextView?, text: CharSequence?): Boolean {
        textView?.let {
            if (text.isNullOrEmpty()) {
                it.visibility = View.GONE
            } else {
                it.visibility = View.VISIBLE
                it.setText(text, TextView.BufferType.SPANNABLE)
                return true
            }
        }
        return false
    }

    @JvmStatic
    fun setText(textView: TextView?, @StringRes textId: Int): Boolean {
        textView?.let {
            // Zero is never a valid resource id, so 0 hides the view instead of loading a string.
            if (textId == 0) {
                it.visibility = View.GONE
            } else {
                it.visibility = View.VISIBLE
                it.setText(textId)
                return true
            }
        }
        return false
    }

    @JvmStatic
    fun setText(textView: TextView?, text: String?, color: Int?): Boolean {
        textView?.let {
            // A null color hides the view even when text is present, so both are needed to show
            // it.
            if (text.isNullOrEmpty() || color == null) {
                it.visibility = View.GONE
            } else {
                it.visibility = View.VISIBLE
                it.setText(text)
                it.setTextColor(color)
                return true
            }
        }
        return false
    }

    @JvmStatic
    fun setText(textView: TextView?, text: CharSequence?, color: Int?): Boolean {
        textView?.let {
            if (text.isNullOrEmpty() || color == null) {
                it.visibility = View.GONE
            } else {
                it.visibility = View.VISIBLE
                it.setText(text, TextView.BufferType.SPANNABLE)
                it.setTextColor(color)
                return true
            }
        }
        return false
    }

}
