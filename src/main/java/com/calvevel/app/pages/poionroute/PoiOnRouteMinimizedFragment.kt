/*
 * Shows the minimized bubble menu with header and keeps it matched to the map's day or night
 * style. onAttach takes the listener from the activity's current page, and that must happen before
 * onViewCreated hands it to BubbleMenuWithHeaderManager. If the page is not a listener, the
 * manager gets null. The manager is then filled with favorites, shown and given the around-me
 * filter text. Each style value from the view model then switches its day mode.
 */
package com.calvevel.app.pages.poionroute

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.calvevel.app.CoreInterface
import com.calvevel.app.R
import com.calvevel.app.pages.bubblemenu.content.BubbleMenuWithHeaderManager
import com.calvevel.mappygps.viewmodel.night.MapStyleSwitcherViewModel

class PoiOnRouteMinimizedFragment : Fragment() {

    companion object {
        @JvmStatic
        fun newInstance(): PoiOnRouteMinimizedFragment = PoiOnRouteMinimizedFragment().apply {
            arguments = bundleOf()
        }
    }

    var listener: BubbleMenuWithHeaderManager.Listener? = null
    /**
     * Assigned in onViewCreated; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var bubbleMenuWithHeaderManager: BubbleMenuWithHeaderManager

    private val mapStyleViewModel by viewModels<MapStyleSwitcherViewModel>()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (activity as? CoreInterface)?.apply {
            (currentPage as? BubbleMenuWithHeaderManager.Listener)?.let {
                listener = it
            }
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.bubble_menu_with_header, container, false)

    override fun onDetach() {
        // Drops the page reference so the detached fragment no longer holds it.
        listener = null
        super.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bubbleMenuWithHeaderManager = BubbleMenuWithHeaderManager(view, listener)
        bubbleMenuWithHeaderManager.fillFavoriteList()
        bubbleMenuWithHeaderManager.show()
        bubbleMenuWithHeaderManager.updateFilterText(requireContext().getString(R.string.poi_search_around_me))

        // Registered only after the manager is assigned and tied to viewLifecycleOwner, so updates
        // stop once the view is destroyed.
        mapStyleViewModel.style.observe(viewLifecycleOwner) {
            updateDayMode(it)
        }
    }

    // Style value 48 is treated as night mode
    private fun updateDayMode(style: Int?) {
        // A null style or any other value gives day mode.
        val isNightMode = style == 48
        bubbleMenuWithHeaderManager.manageDayMode(isNightMode)
    }
}
