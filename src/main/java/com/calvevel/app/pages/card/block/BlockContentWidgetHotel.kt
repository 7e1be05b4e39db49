/*
 * Renders a hotel availability block with two tappable date labels, an optional guest-count
 * stepper, a list of room rows and a booking button. The shared state is the widget's params
 * object, which the date picker and the stepper change in place. Each change reformats the labels
 * and calls loadRooms, which requests rooms for the current params, stores them in widget.results
 * and redraws through displayRooms. bind must run first because it wires every click listener.
 * When a bound widget has no results yet, displayRooms starts the first load itself, and because
 * results are kept on the widget, a later bind shows them without a new request.
 */
package com.calvevel.app.pages.card.block

import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.calvevel.app.R
import com.calvevel.app.stats.StatsBuilder
import com.calvevel.app.util.DialogUtil
import com.calvevel.app.util.CalvevelClickListener
import com.calvevel.common.model.LatLng
import com.calvevel.calvevel_common_ui.font.FiraMediumSpan
import com.calvevel.services.CalvevelDownloadManager
import com.calvevel.services.requests.GetHotelRoomsRequest
import com.calvevel.utils.Logger
import com.calvevel.utils.intents.IntentUtils
import com.calvevel.webservices.resource.model.block.CalvevelBlock
import com.calvevel.webservices.resource.model.block.CalvevelBlockContentWidget
import com.calvevel.webservices.resource.model.dao.CalvevelHotelRoom
import com.calvevel.webservices.resource.model.dao.CalvevelLocation
import io.reactivex.disposables.Disposable
import java.util.Calendar
import java.util.Date

/**
 * View holder for one hotel widget block; it is rebound as the list recycles, and its listeners
 * capture the widget passed to the latest bind.
 */
class BlockContentWidgetHotel(parent: ViewGroup, layoutInflater: LayoutInflater) : BlockViewHolder(layoutInflater, R.layout.block_content_widget_hotel, parent) {
    companion object {
        const val SEPARATOR = " "
        /**
         * Lowest guest count that setCapacity accepts; pressing minus at 1 asks for 0, which is
         * dropped.
         */
        const val MIN_CAPACITY = 1
    }

    private val arrivalView: View = itemView.findViewById(R.id.block_content_widget_hotel_calendars_arrival)
    private val arrivalDayView: TextView = itemView.findViewById(R.id.block_content_widget_hotel_calendars_arrival_day)

    private val departureView: View = itemView.findViewById(R.id.block_content_widget_hotel_calendars_departure)
    private val departureDayView: TextView = itemView.findViewById(R.id.block_content_widget_hotel_calendars_departure_day)

    private val capacityView: View = itemView.findViewById(R.id.block_content_widget_hotel_number_of_persons)
    private val capacityMinusButton: View = itemView.findViewById(R.id.block_content_widget_hotel_number_of_persons_minus)
    private val capacityNumberView: TextView = itemView.findViewById(R.id.block_content_widget_hotel_number_of_persons_number)
    private val capacityPlusButton: View = itemView.findViewById(R.id.block_content_widget_hotel_number_of_persons_plus)

    private val progressView: View = itemView.findViewById(R.id.block_content_widget_hotel_progress)

    private val bedsContainer: ViewGroup = itemView.findViewById(R.id.block_content_widget_hotel_beds)
    private val ctaView: TextView = itemView.findViewById(R.id.block_content_widget_hotel_cta)

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one in formatDate (Sunday is 1, so indices run 0..6);
     * shortMonthNames is indexed by the zero-based Calendar.MONTH.
     */
    private val shortDayNames: Array<String> = parent.resources.getStringArray(R.array.block_content_widget_hotel_short_days)
    private val shortMonthNames: Array<String> = parent.resources.getStringArray(R.array.block_content_widget_hotel_short_months)
    private val boldTextSize: Int = parent.resources.getDimensionPixelSize(R.dimen.block_content_widget_hotel_bold_text_size)

    private val roomPriceCurrencySize: Int = parent.resources.getDimensionPixelSize(R.dimen.block_content_widget_hotel_room_price_label_currency)

    private val greenTextColor: Int = ContextCompat.getColor(parent.context, R.color.cui_green_text)

    /**
     * Subscription for the room request in flight, disposed before each new request and when a
     * request finishes.
     */
    private var subscriber: Disposable? = null

    /**
     * Returns without touching the views when the block has no widget or the widget has no params.
     */
    override fun bind(parentFragment: Fragment?, location: CalvevelLocation?, userPosition: LatLng?, rubricId: String?, appId: String?, block: CalvevelBlock?) {
        val widget = block?.calvevelBlockContentWidget ?: return
        val params = widget.params ?: return

        fillDates(params)
        setDateListener(parentFragment, widget, true)
        setDateListener(parentFragment, widget, false)
        updateCapacity(params, widget)

        displayRooms(widget)
    }

    private fun updateCapacity(params: GetHotelRoomsRequest.Params, widget: CalvevelBlockContentWidget) {
        if (widget.supportCapacity) {
            capacityView.visibility = View.VISIBLE
            capacityNumberView.text = params.capacity.toString()
            setCapacityListeners(widget)
        } else {
            capacityView.visibility = View.GONE
        }
    }

    private fun fillDates(params: GetHotelRoomsRequest.Params) {
        formatDate(arrivalDayView, params.arrival)
        formatDate(departureDayView, params.departure)
    }

    private fun formatDate(view: TextView, date: Date) {
        val calendar = Calendar.getInstance()
        calendar.time = date
        // Example: a date on a Wednesday has DAY_OF_WEEK 4 and reads index 3.
        val stringBuilder = SpannableStringBuilder(shortDayNames[calendar.get(Calendar.DAY_OF_WEEK) - 1])
        stringBuilder.append(SEPARATOR)
        // Only the day-of-month and month part, from dateStart to dateEnd, gets the bold size,
        // medium font and green colour; the weekday keeps the default style.
        val dateStart = stringBuilder.length
        stringBuilder.append(calendar.get(Calendar.DAY_OF_MONTH).toString()).append(SEPARATOR).append(shortMonthNames[calendar.get(Calendar.MONTH)])
        val dateEnd = stringBuilder.length
        stringBuilder.setSpan(AbsoluteSizeSpan(boldTextSize), dateStart, dateEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        stringBuilder.setSpan(FiraMediumSpan(), dateStart, dateEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        stringBuilder.setSpan(ForegroundColorSpan(greenTextColor), dateStart, dateEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        view.text = stringBuilder
    }

    private fun setDateListener(fragment: Fragment?, widget: CalvevelBlockContentWidget, arrivalDate: Boolean) {
        val params = widget.params ?: return

        (if (arrivalDate) arrivalView else departureView).setOnClickListener(object : CalvevelClickListener() {
            override fun performClick(v: View) {
                // The first value passed to the picker is the tapped side's current date; the
                // second is the current time for arrival, because maxCalendar is left as created,
                // and the day after arrival for departure.
                val minCalendar = Calendar.getInstance()
                minCalendar.time = if (arrivalDate) params.arrival else params.departure

                val maxCalendar = Calendar.getInstance()
                if (!arrivalDate) {
                    maxCalendar.time = params.arrival
                    maxCalendar.add(Calendar.DATE, 1)
                }

                // The labels are reformatted and rooms reloaded only when onDateSet reports a
                // change.
                DialogUtil.showDatePickerDialog(fragment!!.childFragmentManager, minCalendar.timeInMillis, maxCalendar.timeInMillis) { date ->
                    if (onDateSet(params, arrivalDate, date)) {
                        fillDates(params)
                        loadRooms(widget)
                    }
                }
            }
        })
    }

    /**
     * Writes the picked date into the shared params and reports whether rooms need reloading. A
     * new arrival also resets departure to the next day, so an arrival on the 10th gives a
     * departure on the 11th. Picking the same arrival again changes nothing and returns false. A
     * departure pick is always stored and always returns true.
     */
    private fun onDateSet(form: GetHotelRoomsRequest.Params, arrivalDate: Boolean, date: Date): Boolean {
        if (arrivalDate) {
            if (form.arrival != date) {
                val calendar = Calendar.getInstance()
                calendar.time = date
                calendar.add(Calendar.DATE, 1)
                form.arrival = date
                form.departure = calendar.time
                return true
            } else {
                return false
            }
        } else {
            form.departure = date
            return true
        }
    }

    /**
     * Both buttons read params.capacity at click time rather than at bind time, so repeated taps
     * step from the latest value.
     */
    private fun setCapacityListeners(widget: CalvevelBlockContentWidget) {
        capacityMinusButton.setOnClickListener(object : CalvevelClickListener() {
            override fun performClick(v: View) {
                val params = widget.params
                if (params != null) {
                    setCapacity(widget, params.capacity - 1)
                }
            }
        })
        capacityPlusButton.setOnClickListener(object : CalvevelClickListener() {
            override fun performClick(v: View) {
                val params = widget.params
                if (params != null) {
                    setCapacity(widget, params.capacity + 1)
                }
            }
        })
    }

    private fun setCapacity(widget: CalvevelBlockContentWidget, capacity: Int) {
        val params = widget.params
        // Values below MIN_CAPACITY are ignored without a reload, so this path never sets the
        // count under 1.
        if (params != null && capacity >= MIN_CAPACITY) {
            params.capacity = capacity
            capacityNumberView.text = capacity.toString()
            loadRooms(widget)
        }
    }

    internal fun loadRooms(widget: CalvevelBlockContentWidget) {
        // The room list is hidden while loading; on failure it stays hidden and only the spinner
        // is removed.
        progressView.visibility = View.VISIBLE
        bedsContainer.visibility = View.GONE

        // Disposing the previous request first keeps a slower, older response from overwriting the
        // result for newer dates or capacity.
        subscriber?.dispose()
        subscriber = CalvevelDownloadManager.getHotelRooms(widget.params!!).subscribe({ rooms ->
            widget.results = rooms

            // Results are stored on the widget before redrawing, so displayRooms takes its
            // non-null branch and does not start another load.
            displayRooms(widget)

            progressView.visibility = View.GONE
            subscriber?.dispose()
        }) { e ->
            Logger.e(e)

            progressView.visibility = View.GONE
            subscriber?.dispose()
        }
    }

    /**
     * Rebuilds the room rows and the booking button from widget.results.
     */
    private fun displayRooms(widget: CalvevelBlockContentWidget) {
        bedsContainer.removeAllViews()

        val results = widget.results

        val url: String?
        if (results == null) {
            // When there are no results yet, the rows stay hidden, the first request starts, and
            // the button points at the widget's own url.
            ctaView.setText(R.string.block_content_widget_hotel_more_availabilities)

            loadRooms(widget)
            url = widget.url
        } else {
            val inflater = LayoutInflater.from(bedsContainer.context)

            val rooms = results.rooms

            // An empty result keeps the availability label; any room switches to the booking label
            // and adds one inflated row per room.
            if (rooms.isEmpty()) {
                ctaView.setText(R.string.block_content_widget_hotel_more_availabilities)
            } else {
                ctaView.setText(R.string.block_content_widget_hotel_book)

                for (room in rooms) {
                    val roomView = inflater.inflate(R.layout.block_content_widget_hotel_room, bedsContainer, false)
                    bindRoom(roomView, room)
                    bedsContainer.addView(roomView)
                }
            }

            // The reservation url from the results wins over the widget url when present.
            url = results.reservationUrl ?: widget.url
        }

        if (results != null) bedsContainer.visibility = View.VISIBLE

        // url and results are captured at display time, so a click reports the state shown when
        // the rows were last drawn.
        ctaView.setOnClickListener(object : CalvevelClickListener() {
            override fun performClick(v: View) {
                StatsBuilder()
                        .setTargetUrl(url!!)
                        .setHostelRoomDatesChanged(widget.hasChangedDates)
                        .setHostelRoomResults(!results?.rooms.isNullOrEmpty())
                        .sendClickStat(R.id.block_content_widget_hotel_cta)

                IntentUtils.openExternalUrl(v.context, url)
            }
        })
    }

    private fun bindRoom(roomView: View, room: CalvevelHotelRoom) {
        val labelView: TextView = roomView.findViewById(R.id.block_content_widget_hotel_room_label)
        labelView.text = room.label

        val priceLabelView: TextView = roomView.findViewById(R.id.block_content_widget_hotel_room_price_label)

        val priceSpannableString = SpannableString(room.priceLabel)
        // For euro prices, the last character of the label is drawn at roomPriceCurrencySize, and
        // the rest keeps the layout's size.
        if ("EUR" == room.currency) {
            priceSpannableString.setSpan(AbsoluteSizeSpan(roomPriceCurrencySize), priceSpannableString.length - 1, priceSpannableString.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        priceLabelView.text = priceSpannableString
    }
}
