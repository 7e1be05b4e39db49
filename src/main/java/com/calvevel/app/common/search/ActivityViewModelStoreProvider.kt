/*
 * Gives a fragment its host activity's ViewModelStore, so view models are shared with the
 * activity; throws when detached.
 */
package com.calvevel.app.common.search

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ActivityViewModelStoreProvider(private val fragment: Fragment) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
}
