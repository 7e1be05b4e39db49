/*
 * Renders a public-transport block as a title, a first/last departures text and one inflated row
 * per departure. bind first clears the title and removes earlier rows, because addDeparture only
 * appends and a rebind would otherwise stack rows from a previous block. The title joins mode and
 * line components around a space separator. Each row fills up to two time slots through
 * showDepartureTime.
 */
package com.calvevel.app.pages.card.block

import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.calvevel.app.R
import com.calvevel.app.pages.multipath.widget.components.CalvevelComponentsTextView
import com.calvevel.app.util.DistanceAndTimeUtil
import com.calvevel.app.util.TextUtil
import com.calvevel.common.model.LatLng
import com.calvevel.webservices.resource.model.block.CalvevelBlock
import com.calvevel.webservices.resource.model.block.CalvevelBlockPublicTransport
import com.calvevel.webservices.resource.model.dao.CalvevelLocation
import com.calvevel.webservices.resource.utils.json.route.Components

class BlockPublicTransportViewHolder(parent: ViewGroup, private val layoutInflater: LayoutInflater) : BlockViewHolder(layoutInflater, R.layout.block_public_transport, parent) {
    companion object {
        private const val SEPARATOR = " "
        /**
         * Scale handed to DistanceAndTimeUtil.formatTimeToSpannable for the first departure time
         * only; the second time comes from a plain string resource.
         */
        private const val TIME_TEXT_SCALE = 0.7f
    }

    private val titleView: CalvevelComponentsTextView = itemView.findViewById(R.id.block_public_transport_title)
    private val departuresView: TextView = itemView.findViewById(R.id.block_public_transport_departure_departures)
    private val departuresContainer: LinearLayout = itemView.findViewById(R.id.block_public_transport_departures_container)

    override fun bind(parentFragment: Fragment?, location: CalvevelLocation?, userPosition: LatLng?, rubricId: String?, appId: String?, block: CalvevelBlock?) {
        titleView.clear()
        departuresContainer.removeAllViews()

        val calvevelBlockPublicTransport = block?.calvevelBlockPublicTransport
        if (calvevelBlockPublicTransport != null) {
            // listOfNotNull drops the mode or line part when buildComponents returns null, but the
            // separator is always kept. With no modeUrl and a lineUrl set, the title is
            // [separator, line]; with neither, it is the separator alone.
            val components: List<Components> = listOfNotNull(
                    buildComponents(calvevelBlockPublicTransport.modeUrl, calvevelBlockPublicTransport.modeDescription),
                    Components.buildTextComponents(SpannableString(SEPARATOR)),
                    buildComponents(calvevelBlockPublicTransport.lineUrl, calvevelBlockPublicTransport.lineDescription)
            )
            titleView.bindComponents(components)
            TextUtil.setText(departuresView, calvevelBlockPublicTransport.firstLastDepartures)
            // Rows are appended in the order of the departures list.
            calvevelBlockPublicTransport.departures.forEach { addDeparture(it) }
        }
    }

    /**
     * Gives null whenever imageUrl is null, so a description without an image is never shown. With
     * both, the text component is attached to the remote image; with an image only, the image
     * stands alone.
     */
    private fun buildComponents(imageUrl: String?, textDescription: String?): Components? = imageUrl?.let { url ->
        textDescription?.let {
            Components.buildRemoteImageComponents(url, Components.buildTextComponents(textDescription))
        } ?: Components.buildRemoteImageComponents(url)
    }

    private fun addDeparture(departure: CalvevelBlockPublicTransport.Departure) {
        // Inflated with attachToRoot false so that layout params come from the container, and
        // attached explicitly once the row is filled.
        val departureView = layoutInflater.inflate(R.layout.block_public_transport_departure_item, departuresContainer, false)
        departureView.findViewById<TextView>(R.id.block_public_transport_departure_destination).text = departure.label

        val realTime = departure.realTime
        val timeSize = departure.times.size
        // With no times, only the label is set, and both time slots keep the visibility defined in
        // the layout.
        if (timeSize > 0) {
            showDepartureTime(DistanceAndTimeUtil.formatTimeToSpannable(departure.times[0], TIME_TEXT_SCALE), realTime,
                    departureView.findViewById(R.id.block_public_transport_departure_time_1), departureView.findViewById(R.id.block_public_transport_departure_real_time_1))
            // Only the first two times are shown; any further entries are ignored.
            if (timeSize > 1) {
                showDepartureTime(itemView.resources.getString(R.string.next_departure_time_2, departure.times[1]), realTime,
                        departureView.findViewById(R.id.block_public_transport_departure_time_2), departureView.findViewById(R.id.block_public_transport_departure_real_time_2))
            }
        }
        departuresContainer.addView(departureView)
    }

    /**
     * The same realTime flag drives the indicator of both slots in a row.
     */
    private fun showDepartureTime(text: CharSequence, realTime: Boolean, timeView: TextView, realTimeView: View) {
        timeView.text = text
        timeView.visibility = View.VISIBLE
        realTimeView.visibility = if (realTime) View.VISIBLE else View.GONE
    }
}
