/*
 * Removes fragments in a transaction that plays only an exit animation.
 */
package com.calvevel.utils

import androidx.annotation.AnimRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

object FragmentUtil {

    /**
     * Removes the fragment, if any, playing the exit animation.
     */
    @JvmStatic
    fun removeFragmentWithAnimation(fragmentManager: FragmentManager, fragment: Fragment?, @AnimRes exitAnimation: Int) {
        // A null fragment does nothing.
        fragment ?: return
        // Enter animation 0 means none; the commit still runs after the activity's state is saved.
        fragmentManager.beginTransaction()
            .setCustomAnimations(0, exitAnimation)
            .remove(fragment)
            .commitAllowingStateLoss()
    }
}
