/*
 * A list row that shows a provider's "more trips" entry. bind passes the wrapper to a presenter,
 * and the presenter calls back into this holder through ProviderMoreTripsViewHolderView to set the
 * label, the calendar icon and the bottom divider. Clicks on the whole row and on the calendar are
 * sent to the optional Listener along with the wrapper they were bound with. When there is no
 * listener, the clicks do nothing.
 */
package com.calvevel.app.pages.multipath.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calvevel.app.R
import com.calvevel.app.pages.multipath.wrapper.MultiPathProviderMoreTripsWrapper
import com.calvevel.app.util.CalvevelOnClickListener

class ProviderMoreTripsViewHolder(
    layoutInflater: LayoutInflater,
    parent: ViewGroup,
    val listener: Listener?
) :
    RecyclerView.ViewHolder(
        layoutInflater.inflate(R.layout.item_multipath_provider_more_trips, parent, false)
    ), ProviderMoreTripsViewHolderView {
    private val moreTripsLabel: TextView = itemView.findViewById(R.id.more_trips_label)
    private val bottomDivider = itemView.findViewById<View>(R.id.multipath_bottom_divider)
    private val calendarView: View = itemView.findViewById(R.id.more_trips_calendar)

    /**
     * The presenter is built once per holder with this holder as its view, so every rebind of a
     * recycled row reuses it.
     */
    private val presenter = ProviderMoreTripsViewHolderPresenter(this)

    fun bind(moreTripsWrapper: MultiPathProviderMoreTripsWrapper) {
        presenter.onBind(moreTripsWrapper)
    }

    override fun displayCalendar(wrapper: MultiPathProviderMoreTripsWrapper) {
        // The click listener is set again on each call, so its lambda captures the wrapper from
        // the latest bind and not one from an earlier item that this recycled row showed.
        calendarView.setOnClickListener(
            CalvevelOnClickListener {
                listener?.onCalendarClicked(wrapper)
            }
        )
        calendarView.visibility = View.VISIBLE
    }

    override fun hideCalendar() {
        calendarView.visibility = View.GONE
    }

    override fun displayMoreTrip(label: String) {
        moreTripsLabel.text = label
        moreTripsLabel.visibility = View.VISIBLE
    }

    override fun hideMoreTrip() {
        moreTripsLabel.visibility = View.GONE
    }

    override fun fillView(
        wrapper: MultiPathProviderMoreTripsWrapper,
        displayBottomSeparator: Boolean
    ) {
        itemView.setOnClickListener(CalvevelOnClickListener { listener?.onMoreTripsClicked(wrapper) })
        // INVISIBLE rather than GONE keeps the divider's space, so the row height is the same
        // whether or not the separator shows.
        bottomDivider.visibility = if (displayBottomSeparator) { View.VISIBLE } else { View.INVISIBLE }
    }

    /**
     * Both callbacks receive the wrapper captured at the most recent fillView or displayCalendar
     * call.
     */
    interface Listener {
        fun onMoreTripsClicked(moreTripsWrapper: MultiPathProviderMoreTripsWrapper)
        fun onCalendarClicked(moreTripsWrapper: MultiPathProviderMoreTripsWrapper)
    }
}
