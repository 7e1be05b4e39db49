/*
 * Search results as a horizontal RecyclerView built in code, with a PagerSnapHelper so one card
 * rests in the middle. The listener from CalvevelBasePageFragment supplies the locations and
 * selected index in onListenerSet, and is told of scroll selections, card taps and the list being
 * ready or destroyed. selectedIndex is the state shared by scroll handling and select; select
 * updates it and gives the adapter the holders at the old and new index.
 */
package com.calvevel.app.pages.home.poilist.horizontal

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.calvevel.app.R
import com.calvevel.app.common.CalvevelBasePageFragment
import com.calvevel.webservices.resource.model.dao.CalvevelLocation

/**
 * The search results as a strip of cards over the map. The card snapped in the middle is the
 * selected result: scrolling to another card selects it, tapping a card opens it.
 */
class PoiHorizontalListFragment : CalvevelBasePageFragment<PoiHorizontalListListener>(PoiHorizontalListListener::class.java),
    PoiHorizontalListAdapter.Listener {

    private lateinit var recyclerView: RecyclerView
    private var adapter: PoiHorizontalListAdapter? = null
    /**
     * Adapter position of the selected card; starts at 0 and only select changes it.
     */
    private var selectedIndex = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val layoutManager = LinearLayoutManager(inflater.context, RecyclerView.HORIZONTAL, false)
        recyclerView = RecyclerView(inflater.context).apply {
            id = R.id.poi_horizontal_list
            this.layoutManager = layoutManager
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        val snapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(recyclerView)
        // A missing argument counts as true, as newInstance() sets it.
        adapter = PoiHorizontalListAdapter(inflater, requireArguments().getBoolean(CAN_DISPLAY_POI_CARD_KEY, true)).also {
            it.listener = this
            recyclerView.adapter = it
        }
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Acts only once scrolling has settled, so cards passed during a fling are not
                // selected.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) return
                // The snapped view is the one the snap helper centers; without one, as on an empty
                // list, nothing happens.
                val snapped = snapHelper.findSnapView(layoutManager) ?: return
                val position = layoutManager.getPosition(snapped)
                // Skipping the current index means the scroll started by select, which also ends
                // idle on that card, is not reported back.
                if (position != RecyclerView.NO_POSITION && position != selectedIndex) {
                    select(position, false)
                    // select runs first, so selectedIndex already matches when the listener hears
                    // of the change.
                    mListener?.selectLocation(position)
                }
            }
        })
        return recyclerView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onListenerSet()
    }

    override fun onListenerSet() {
        val listener = mListener ?: return
        // Needs both a listener and a built view, whose adapter exists from onCreateView to
        // onDestroyView; otherwise it does nothing.
        if (adapter == null) return
        refresh(listener.getCalvevelLocations(), listener.getSelectedLocationIndex())
        listener.onFragmentPoiHorizontalListReady(this)
    }

    override fun onDestroyView() {
        mListener?.onFragmentPoiHorizontalListDestroy()
        // Without an adapter, refresh, select and onOrientationChanged do nothing until the view
        // is rebuilt.
        adapter = null
        super.onDestroyView()
    }

    fun refresh(locations: List<CalvevelLocation>?, selectedIndex: Int) {
        adapter?.setCalvevelLocations(locations)
        // The selection is reapplied to the new data without animation.
        select(selectedIndex, false)
    }

    fun select(index: Int, animate: Boolean) {
        val adapter = adapter ?: return
        // Out-of-range indexes are ignored, e.g. -1 or any index on an empty list, leaving
        // selectedIndex unchanged.
        if (index !in 0 until adapter.itemCount) return
        // Holders are looked up before selectedIndex changes; either is null when its card is not
        // laid out.
        val previous = recyclerView.findViewHolderForAdapterPosition(selectedIndex) as? PoiHorizontalListViewHolder
        val next = recyclerView.findViewHolderForAdapterPosition(index) as? PoiHorizontalListViewHolder
        selectedIndex = index
        adapter.setCurrentIndex(index, previous, next)
        // Smooth scroll when animate is set, else a jump.
        if (animate) recyclerView.smoothScrollToPosition(index) else recyclerView.scrollToPosition(index)
    }

    fun onOrientationChanged() {
        // The adapter recomputes its center margin for the new screen width.
        adapter?.setMarginForCenter(recyclerView.context)
    }

    override fun onPoiItemClick(location: CalvevelLocation) {
        // An unknown location or a missing adapter gives -1, and nothing is sent.
        val index = adapter?.calvevelLocations?.indexOf(location) ?: -1
        if (index >= 0) {
            mListener?.onClickCalvevelLocation(index)
        }
    }

    companion object {
        private const val CAN_DISPLAY_POI_CARD_KEY = "PoiHorizontalListFragment.CanDisplayPoiCard"

        @JvmStatic
        fun newInstance(): PoiHorizontalListFragment = newInstance(true)

        /** Route mode (false) shows the cards without their "more info" part. */
        @JvmStatic
        fun newInstance(canDisplayPoiCard: Boolean): PoiHorizontalListFragment = PoiHorizontalListFragment().apply {
            // Stored in the arguments, so the mode survives the fragment being recreated.
            arguments = Bundle().apply { putBoolean(CAN_DISPLAY_POI_CARD_KEY, canDisplayPoiCard) }
        }

        /** Outer margin of the first and last cards, so that they can sit in the middle of the screen. */
        @JvmStatic
        fun calculateMarginForCenter(context: Context): Int {
            val resources = context.resources
            val cardWidth = resources.getDimensionPixelSize(R.dimen.poi_horizontal_card_width)
            val defaultMargin = resources.getDimensionPixelSize(R.dimen.poi_horizontal_card_margin_default)
            // Half the width left beside one card, never below the default margin; e.g. a 1080 px
            // screen and a 900 px card give the larger of the default and 90.
            return maxOf(defaultMargin, (resources.displayMetrics.widthPixels - cardWidth) / 2)
        }
    }
}
