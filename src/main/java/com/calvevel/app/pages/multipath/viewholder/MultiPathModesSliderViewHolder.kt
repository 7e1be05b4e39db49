/*
 * Renders a horizontal slider of route-ordering choices, with an optional row of sort sub-options
 * under it, and reports the user's pick through Listener. bind hands the wrapper to
 * MultiPathModesSliderViewHolderPresenter. The presenter calls back through the
 * MultiPathModesSliderViewHolderView methods to fill the adapter, build the sub-header, show the
 * separator and set the selection. Taps on slider items and on sub-header rows both end in
 * Listener.onSliderClick. Neither path changes the selection here, so the highlighted item only
 * moves on the next bind.
 */
package com.calvevel.app.pages.multipath.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.calvevel.app.R
import com.calvevel.app.pages.multipath.adapter.MultiPathRoutesSliderAdapter
import com.calvevel.app.pages.multipath.holder.OrderType
import com.calvevel.app.pages.multipath.viewholder.slider.MultiPathModesSliderItemViewHolder
import com.calvevel.app.pages.multipath.viewholder.slider.MultiPathModesSliderSortSubItemViewHolder
import com.calvevel.app.pages.multipath.wrapper.MultiPathModesSliderWrapper
import com.calvevel.app.pages.multipath.wrapper.slider.MultiPathObjectSliderTypeGroupWrapper
import com.calvevel.app.pages.multipath.wrapper.slider.MultiPathObjectSliderTypeSortWrapper
import com.calvevel.app.pages.multipath.wrapper.slider.MultiPathObjectSliderTypeWrapper
import com.calvevel.app.routes.MultiPathTransportGroupHolder
import com.calvevel.app.view.recyclerview.RecyclerItemClickListener

/**
 * listener may be null, and then every tap is dropped. The inflater is kept so that sub-header
 * rows can be built on demand.
 */
class MultiPathModesSliderViewHolder(private val inflater: LayoutInflater, parent: ViewGroup, private val listener: Listener?) :
    RecyclerView.ViewHolder(inflater.inflate(
        R.layout.item_multipath_modes_slider, parent, false)), MultiPathModesSliderViewHolderView {

    private val recyclerView: RecyclerView = itemView.findViewById(R.id.multipath_mode_icons_recyclerview)
    private val subHeader: LinearLayout = itemView.findViewById(R.id.multipath_mode_icons_sub_header)
    private val topSeparator: View = itemView.findViewById(R.id.multipath_slider_separator_top)
    /**
     * Created once per holder and reused across binds; addItems and setCurrentItem feed it its
     * items and selection on every bind.
     */
    private var adapter: MultiPathRoutesSliderAdapter = MultiPathRoutesSliderAdapter(inflater)
    private val presenter = MultiPathModesSliderViewHolderPresenter(this)

    /**
     * Shared by every sub-header row built in getSubHeaderViewAt; forwards a sort sub-option tap
     * to the outer listener with the type and group the row supplies.
     */
    private val itemListener = object : MultiPathModesSliderItemViewHolder.Listener {
        override fun onModesSliderClicked(type: OrderType, itemGroup: MultiPathTransportGroupHolder?) {
            listener?.onSliderClick(type, itemGroup)
        }
    }

    init {
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(inflater.context, LinearLayoutManager.HORIZONTAL, false)
        // Slider taps are caught by a touch listener on the whole RecyclerView rather than by
        // per-row click listeners, so the tapped adapter position is resolved here.
        recyclerView.addOnItemTouchListener(object : RecyclerItemClickListener(inflater.context) {
            override fun onItemClick(view: View?, position: Int) {
                // Ignores positions outside the current data, such as a negative value or an index
                // past the end after the items changed.
                if (position in 0 until adapter.itemCount) {
                    val item = adapter.getItemAt(position)
                    // Tapping the item that is already selected does nothing.
                    if (item != adapter.selectedItem) {
                        when (item.itemType) {
                            MultiPathObjectSliderTypeWrapper.ItemType.SLIDER_SORT -> {
                                val sortWrapper = item as MultiPathObjectSliderTypeSortWrapper
                                // A sort item reports the order derived from its currently
                                // selected sub-option, with no group.
                                listener?.onSliderClick(OrderType.getType(sortWrapper.selectedSubHolder), null)
                            }
                            MultiPathObjectSliderTypeWrapper.ItemType.SLIDER_GROUP -> {
                                val groupWrapper = item as MultiPathObjectSliderTypeGroupWrapper
                                // A group item reports GROUP with its transport group holder; any
                                // other item type is ignored.
                                listener?.onSliderClick(OrderType.GROUP, groupWrapper.holder)
                            }
                            else -> {
                            }
                        }
                    }
                }
            }
        })
    }

    fun bind(wrapper: MultiPathModesSliderWrapper, isReloadBannerDisplayed: Boolean) {
        presenter.onBind(wrapper, isReloadBannerDisplayed)
        // The full refresh is queued on the view about 50 ms after onBind has returned, so every
        // row redraws with the items and selection that onBind set.
        recyclerView.postDelayed({ adapter.notifyDataSetChanged() }, 50)
    }

    override fun displayHeader(display: Boolean) {
        // Hides only the slider list, not the sub-header or the top separator.
        recyclerView.visibility = if (display) View.VISIBLE else View.GONE
    }

    override fun displaySubHeader(display: Boolean) {
        subHeader.visibility = if (display) View.VISIBLE else View.GONE
    }

    override fun displayTopSeparator(display: Boolean) {
        topSeparator.visibility = if (display) View.VISIBLE else View.GONE
    }

    /**
     * Reuses an existing child through its view tag, or inflates a new row and appends it at the
     * end. Only one row is appended per call, so indices must be requested in ascending order from
     * 0, as bindSubItems does. For example, with 2 children, index 2 appends a third row.
     */
    override fun getSubHeaderViewAt(index: Int): MultiPathModesSliderSortSubItemViewHolder =
        if (index < subHeader.childCount) {
            subHeader.getChildAt(index).tag as MultiPathModesSliderSortSubItemViewHolder
        } else {
            val newHolder = MultiPathModesSliderSortSubItemViewHolder(inflater, subHeader, itemListener)
            subHeader.addView(newHolder.itemView)
            newHolder
        }

    override fun addItems(item: List<MultiPathObjectSliderTypeWrapper>) {
        adapter.setAllItem(item)
    }

    override fun setCurrentItem(item: MultiPathObjectSliderTypeWrapper?, position: Int) {
        // A negative position leaves the adapter's selection and the scroll position unchanged.
        if (position >= 0) {
            adapter.selectedItem = item
            recyclerView.smoothScrollToPosition(position)
        }
    }

    interface Listener {
        fun onSliderClick(type: OrderType, itemGroup: MultiPathTransportGroupHolder?)
    }
}
