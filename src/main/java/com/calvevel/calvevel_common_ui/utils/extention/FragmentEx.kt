/*
 * Adds a Fragment extension that builds a FragmentViewBindingDelegate from the reified binding
 * class and the receiving fragment.
 */
package com.calvevel.calvevel_common_ui.utils.extention

import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import com.calvevel.calvevel_common_ui.binding.FragmentViewBindingDelegate

@Throws(NoSuchMethodException::class)
inline fun <reified T : ViewBinding> Fragment.viewBinding() = FragmentViewBindingDelegate(
        T::class.java,
        this
)
