/*
 * Adds an Activity extension that builds an ActivityViewBindingDelegate from the binding class
 * given as the reified type argument.
 */
package com.calvevel.calvevel_common_ui.utils.extention

import android.app.Activity
import androidx.viewbinding.ViewBinding
import com.calvevel.calvevel_common_ui.binding.ActivityViewBindingDelegate

@Throws(NoSuchMethodException::class)
inline fun <reified T : ViewBinding> Activity.viewBinding() = ActivityViewBindingDelegate(
        T::class.java,
)
