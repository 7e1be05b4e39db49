/*
 * Supplies the host activity's default ViewModel factory to a fragment; requireActivity throws
 * while the fragment is detached.
 */
package com.calvevel.app.common.search

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class ActivityViewModelFactoryProvider(private val fragment: Fragment) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return fragment.requireActivity().defaultViewModelProviderFactory
    }
}
