/*
 * Binds the header row of the road book list. A RoadBookHeaderViewHolderPresenter gets each bind
 * call and sends values back through the RoadBookHeaderViewHolderView methods that this holder
 * implements. A bind sets, in order, the emission text and rows, the rating, the ad banner, the
 * summary block and the elevation graph. The emission transport list expands and collapses through
 * a ValueAnimator that drives both its layout height and its alpha. That animator and every bind
 * share the field expandedHeight. Banner visibility follows the ad load events, which are posted
 * onto the banner view.
 */
package com.calvevel.app.pages.routedetail.roadbook.holder

import android.animation.ValueAnimator
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.doOnPreDraw
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.LineChart
import com.calvevel.app.R
import com.calvevel.app.common.ad.AdBannerView
import com.calvevel.app.common.search.SearchHolder
import com.calvevel.app.common.vector.CalvevelRatingBar
import com.calvevel.app.pages.routedetail.roadbook.helper.ElevationGraphHelper
import com.calvevel.app.pages.routedetail.roadbook.helper.EmissionHelper
import com.calvevel.app.pages.routedetail.roadbook.wrapper.HeaderRoadBookWrapper
import com.calvevel.app.routes.CalvevelMultiPathRouteHolder
import com.calvevel.app.util.CollapsableOptionHelper
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathRoute

/**
 * The listener is optional; when it is null, a shown banner is not reported to anyone.
 */
class RoadBookHeaderViewHolder(
        layoutInflater: LayoutInflater,
        parent: ViewGroup,
        private val listener: Listener?)
    : RecyclerView.ViewHolder(layoutInflater.inflate(R.layout.roadbook_list_header, parent, false)),
        RoadBookHeaderViewHolderView {

    /**
     * The same duration is used for both the expand animation and the collapse animation.
     */
    companion object {
        /** Duration in ms for animations */
        const val animationDuration = 200L
    }

    /** The presenter which will handle the view link and interactions. */
    private val presenter = RoadBookHeaderViewHolderPresenter(this)

    //region Views
    /** The banner view ad. It is hidden at start, we display it if we have an ad to display. */
    private val bannerAd: AdBannerView

    /** The summary view which contains elements just above the list of itinerary steps. */
    private val summary = itemView.findViewById<View>(R.id.roadbook_summary)

    /** The emission zone. */
    private val emissionHeader: View = itemView.findViewById(R.id.roadbook_emission_summary_header)

    /** The button of the emission zone. */
    private val emissionHeaderButton: View = itemView.findViewById(R.id.roadbook_emission_summary_header_btn)

    /** The list of CO2 emission for each transport mode. */
    private val emissionTransportList: LinearLayout = itemView.findViewById(R.id.roadbook_emission_summary_transport_list)

    /**
     * Shows the total emission string that the presenter formats from the selected route.
     */
    private val emissionHeaderValue: TextView = itemView.findViewById(R.id.roadbook_emission_summary_header_value)

    /**
     * Filled through EmissionHelper from the route's CO2 score, which can be null.
     */
    private val emissionRatingBar: CalvevelRatingBar = itemView.findViewById(R.id.roadbook_emission_summary_header_rating)
    //endregion

    //region Elevation
    private val elevationPositiveCumulative: TextView = itemView.findViewById(R.id.roadbook_header_elevation_positive_cumulative)
    private val elevationNegativeCumulative: TextView = itemView.findViewById(R.id.roadbook_header_elevation_negative_cumulative)
    private val elevationMinHeight: TextView = itemView.findViewById(R.id.roadbook_header_elevation_min_height)
    private val elevationMaxHeight: TextView = itemView.findViewById(R.id.roadbook_header_elevation_max_height)
    /**
     * Holds the whole elevation block; displayElevationGraph hides it when the route has no height
     * points.
     */
    private val elevationLayout: ConstraintLayout = itemView.findViewById(R.id.roadbook_header_elevation_layout)
    private val elevationChart: LineChart = itemView.findViewById(R.id.roadbook_header_elevation_chart)
    //endregion

    /** The expanded height for the transport summary list. */
    private var expandedHeight: Float = 0.toFloat()

    /** The running expand or collapse animation of the transport summary list, if any. */
    private var transportListAnimator: ValueAnimator? = null

    /** The collapsable helper manage the vertical reveal/hide of the transport emission details. */
    private val collapsableOptionHelper: CollapsableOptionHelper

    init {
        // Banner ad
        bannerAd = itemView.findViewById(R.id.roadbook_header_list_banner_ad)
        // Each ad event is posted to the banner view's queue, so its visibility changes run on the
        // UI thread.
        bannerAd.setOnAdBannerEvent(object : AdBannerView.AdBannerEventListener {
            override fun onAdLoaded() {
                bannerAd.post { showBanner(bannerAd, this@RoadBookHeaderViewHolder) }
            }

            override fun onAdRequestFailed() {
                bannerAd.post { hideBanner(bannerAd) }
            }

            override fun onAdClicked() {}

            private fun hideBanner(adBannerView: AdBannerView) {
                adBannerView.visibility = View.GONE
            }

            private fun showBanner(adBannerView: AdBannerView, headerViewHolder: RoadBookHeaderViewHolder) {
                adBannerView.visibility = View.VISIBLE
                // The listener is told only after a successful load, not after a failed request.
                headerViewHolder.listener?.onBannerDisplayed()

            }
        })

        // The helper only reports the requested collapsed state; the presenter chooses whether to
        // run the show or the hide animation.
        val emissionDetailsCallback = object : CollapsableOptionHelper.CollapsableCallback {
            override fun onVisibilityChangeRequested(view: View?, collapsed: Boolean) {
                presenter.onEmissionDetailsVisibilityChangeRequested(collapsed)
            }
        }

        collapsableOptionHelper = CollapsableOptionHelper(emissionHeader, null, emissionHeaderButton,
                true, emissionDetailsCallback)

        // Tapping the rows also toggles the helper, so the open list can be closed by touching it.
        emissionTransportList.setOnClickListener { collapsableOptionHelper.toggleCollapsed() }
    }

    fun bind(wrapper: HeaderRoadBookWrapper) {
        // The presenter gets the list's context, which it uses for strings and for inflating the
        // emission rows.
        presenter.onBind(emissionTransportList.context, wrapper)
    }

    override fun displaySummary(selectedRouteHolder: CalvevelMultiPathRouteHolder) {
        // A new summary holder wraps the same summary view on each bind and is not kept in a
        // field.
        val summaryViewHolder = RoadBookSummaryViewHolder(summary)
        summaryViewHolder.bind(selectedRouteHolder)
    }

    override fun displayBanner(departureHolder: SearchHolder?, arrivalHolder: SearchHolder?, calvevelMultiPathRoute: CalvevelMultiPathRoute) {
        bannerAd.loadBannerRoadBook(departureHolder, arrivalHolder, calvevelMultiPathRoute)
    }

    override fun displayRouteEmissions(context: Context, value: String, transportEmissionHolder: List<TransportEmissionHolder>) {
        emissionHeaderValue.text = value

        // Rows are rebuilt on every bind, so a recycled header never shows the rows of a previous
        // route.
        emissionTransportList.removeAllViews()

        // expandedHeight of 0 means the list has not been measured yet. The list is forced visible
        // at WRAP_CONTENT so it lays out at its natural height. Once measured, later binds keep
        // whatever visibility the list already has and only refresh its expanded height.
        if (expandedHeight == 0f) {
            emissionTransportList.visibility = View.VISIBLE
            val layoutParams = emissionTransportList.layoutParams
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            emissionTransportList.layoutParams = layoutParams
        }

        // Each holder carries previousSelected, which the presenter sets from the entry before it;
        // it is false for the first row.
        for (holder in transportEmissionHolder) {
            val itemView = TransportEmissionItemView(context)
            itemView.bind(holder.routeEmissionInfo, holder.previousSelected)
            emissionTransportList.addView(itemView)
        }

        if (expandedHeight == 0f) {
            // The height is read just before the first draw. Later binds measure it again, as the
            // number of rows may change.
            emissionTransportList.doOnPreDraw { expandedHeight = emissionTransportList.height.toFloat() }
        } else {
            // end() snaps a running animation to its final value before measuring, so its later
            // updates cannot overwrite the new height.
            transportListAnimator?.end()
            // The width is fixed and the height is left unconstrained, so measuredHeight is the
            // full natural height of the new rows. For example, going from three rows to five
            // makes the value larger.
            emissionTransportList.measure(
                    View.MeasureSpec.makeMeasureSpec(emissionTransportList.width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            expandedHeight = emissionTransportList.measuredHeight.toFloat()
            // A GONE list stays at its collapsed height and only stores the new value for its next
            // expansion.
            if (emissionTransportList.visibility == View.VISIBLE) {
                setTransportListHeight(expandedHeight.toInt())
            }
        }
    }

    override fun bindEmissionRating(score: Double?) {
        EmissionHelper.fillRatingBar(emissionRatingBar, score)
    }

    override fun displayTransportSummaryList() {
        emissionTransportList.visibility = View.VISIBLE
        // Cancelling a collapse halfway still restarts the expansion from 0 rather than from the
        // current height.
        transportListAnimator?.cancel()
        // If expandedHeight is still 0 because pre-draw has not run, the animation stays at height
        // 0.
        val valueAnimator = ValueAnimator.ofInt(0, expandedHeight.toInt())
        transportListAnimator = valueAnimator
        valueAnimator.addUpdateListener { animation -> setTransportListHeight(animation.animatedValue as Int) }
        valueAnimator.duration = animationDuration
        valueAnimator.start()
    }

    override fun hideTransportSummaryList() {
        transportListAnimator?.cancel()
        // Starts from the last measured height rather than expandedHeight, which lets a partly
        // expanded list shrink from its current size.
        val valueAnimator = ValueAnimator.ofInt(emissionTransportList.measuredHeight, 0)
        transportListAnimator = valueAnimator
        valueAnimator.addUpdateListener { animation ->
            val animatedValue = animation.animatedValue as Int
            setTransportListHeight(animatedValue)
            // The list becomes GONE only at the final value 0; a cancel before that leaves it
            // VISIBLE at a partial height.
            if (animatedValue == 0) {
                emissionTransportList.visibility = View.GONE
            }
        }
        valueAnimator.duration = animationDuration
        valueAnimator.start()
    }

    /**
     * Set the height.
     * @param value the height to set
     */
    private fun setTransportListHeight(value: Int) {
        val layoutParams = emissionTransportList.layoutParams
        layoutParams.height = value
        emissionTransportList.layoutParams = layoutParams
        // Alpha follows the height fraction: with expandedHeight 200, a height of 50 gives alpha
        // 0.25. The check avoids dividing by zero before the first measurement.
        if (expandedHeight != 0f) {
            emissionTransportList.alpha = value / expandedHeight
        }
    }

    override fun displayElevationGraph(context: Context, calvevelMultiPathRoute: CalvevelMultiPathRoute) {
        val elevationJson = calvevelMultiPathRoute.roadBookElevation
        val elevationHeightJsonList = elevationJson?.elevationHeightList

        // The graph is shown only when the route has elevation data with at least one height; in
        // every other case the block is hidden.
        if (elevationJson != null && elevationHeightJsonList != null && elevationHeightJsonList.isNotEmpty()) {
            elevationLayout.visibility = View.VISIBLE
            elevationMinHeight.text = elevationJson.minHeight?.label
            elevationMaxHeight.text = elevationJson.maxHeight?.label
            elevationNegativeCumulative.text = context.getString(R.string.elevation_loss, elevationJson.loss?.label)
            elevationPositiveCumulative.text = context.getString(R.string.elevation_gain, elevationJson.gain?.label)

            // The chart is configured first and then filled with the heights, two colors and the
            // start and arrival drawables, all read from resources on each bind.
            with(ElevationGraphHelper) { elevationChart.configureForElevation().customizeWithElevationData(
                    elevationHeightJsonList,
                    ContextCompat.getColor(context, R.color.cui_green_shamrock),
                    ContextCompat.getColor(context, R.color.cui_green_shamrock_20_percent),
                    ContextCompat.getDrawable(context, R.drawable.elevation_start_point),
                    ContextCompat.getDrawable(context, R.drawable.home_flag_arrived)) }

        } else {
            elevationLayout.visibility = View.GONE
        }
    }

    /**
     * Implemented by the owner of the list so it can react once an ad banner becomes visible.
     */
    interface Listener {
        /**
         * This is called when the banner is displayed after loading.
         */
        fun onBannerDisplayed()
    }
}
