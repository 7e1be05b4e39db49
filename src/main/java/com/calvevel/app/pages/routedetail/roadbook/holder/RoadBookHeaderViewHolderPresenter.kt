package com.calvevel.app.pages.routedetail.roadbook.holder

import android.content.Context
import androidx.annotation.VisibleForTesting
import com.calvevel.app.R
import com.calvevel.app.pages.routedetail.roadbook.wrapper.HeaderRoadBookWrapper
import com.calvevel.app.routes.CalvevelMultiPathRouteHolder

/**
 * Turns the header wrapper into calls on the view interface, so each binding step can be tested
 * without real views.
 */
class RoadBookHeaderViewHolderPresenter
/**
 * Constructor of the holder presenter.
 * @param viewHolderView the view linked to this presenter
 */(
/** The view link to this presenter. */
private val viewHolderView: RoadBookHeaderViewHolderView) {

    /**
     * Bind the emission information.
     * @param context the context
     * @param wrapper the header wrapper
     */
    @VisibleForTesting
    fun bindEmission(context: Context, wrapper: HeaderRoadBookWrapper) {
        val selectedRouteHolder = wrapper.selectedRouteHolder
        val emissionInfoList = selectedRouteHolder.summaryAllRouteEmissionsList

        // 10 is only the starting capacity; the list grows for longer emission lists.
        val transportEmissionHolderList = ArrayList<TransportEmissionHolder>(10)

        // Each entry carries the selected flag of the entry before it, and the first entry always
        // gets false. For example, selected flags [false, true, false] give previousSelected
        // [false, false, true].
        var previousSelected = false
        for (routeEmissionInfo in emissionInfoList) {
            transportEmissionHolderList.add(TransportEmissionHolder(routeEmissionInfo, previousSelected))
            previousSelected = routeEmissionInfo.selected
        }

        val textTotalEmission = context.getString(R.string.summary_emission_value_pattern, selectedRouteHolder.calvevelMultiPathRoute.routeLowEmissionLabel)
        viewHolderView.displayRouteEmissions(context, textTotalEmission, transportEmissionHolderList)
        bindEmissionRating(selectedRouteHolder)
    }

    /**
     * Display emission rating.
     * @param selectedRouteHolder the route holder
     */
    @VisibleForTesting
    fun bindEmissionRating(selectedRouteHolder: CalvevelMultiPathRouteHolder) {
        val providerInfoJson = selectedRouteHolder.calvevelMultiPathRoute.providerInfo
        // A missing providerInfo passes a null score through to the view.
        viewHolderView.bindEmissionRating(providerInfoJson?.scoreCo2)
    }

    /**
     * Bind the summary block.
     * @param wrapper the wrapper header
     */
    @VisibleForTesting
    fun bindSummary(wrapper: HeaderRoadBookWrapper) = viewHolderView.displaySummary(wrapper.selectedRouteHolder)

    /**
     * Bind the banner view with its content.
     * @param wrapper the object wrapping the selected route holder
     */
    @VisibleForTesting
    fun bindBanner(wrapper: HeaderRoadBookWrapper) {
        val itineraryDataHolder = wrapper.itineraryDataHolder
        viewHolderView.displayBanner(itineraryDataHolder.departureHolder, itineraryDataHolder.arrivalHolder,
                wrapper.selectedRouteHolder.calvevelMultiPathRoute)
    }

    @VisibleForTesting
    fun bindElevation(context: Context, wrapper: HeaderRoadBookWrapper) {
        viewHolderView.displayElevationGraph(context, wrapper.selectedRouteHolder.calvevelMultiPathRoute)
    }

    /**
     * Bind views for the view holder.
     * @param context the context
     * @param wrapper the header object
     */
    fun onBind(context: Context, wrapper: HeaderRoadBookWrapper) {
        // Every bind refreshes all four regions, so a recycled holder shows no data from the
        // previous wrapper.
        bindEmission(context, wrapper)
        bindBanner(wrapper)
        bindSummary(wrapper)
        bindElevation(context, wrapper)
    }

    /**
     * Called when emission details become visible or hidden.
     * @param collapsed should collapse the emission details
     */
    @VisibleForTesting
    fun onEmissionDetailsVisibilityChangeRequested(collapsed: Boolean) {
        // true collapses the transport list; false expands it.
        if (collapsed) viewHolderView.hideTransportSummaryList()
        else viewHolderView.displayTransportSummaryList()
    }
}
