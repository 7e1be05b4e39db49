/*
 * Removes the search fragment; commitAllowingStateLoss lets this run after state is saved, though
 * the removal may then be lost.
 */
package com.calvevel.app.common.search

import androidx.fragment.app.FragmentManager

class RemoveFragment(
    private val manager : FragmentManager,
    private val fragment: SearchEngineFragment
) : () -> Unit {
    override fun invoke() {
        manager.beginTransaction()
            .remove(fragment)
            .commitAllowingStateLoss()
    }
}
