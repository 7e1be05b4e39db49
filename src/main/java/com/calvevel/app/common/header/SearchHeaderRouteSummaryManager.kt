/*
 * Shows in a search header a summary of a route from the user's position to a chosen destination:
 * icon, distance and duration. display sets the destination and an optional cached route, and
 * updateSummary shows that cache or hides the view. It then obtains the current position and asks
 * RouteSummaryRequestManager for a route, walking only when the destination is near. A request
 * counter shared by display, clear and every listener makes responses to superseded requests be
 * dropped. When a request fails, only the straight-line distance is shown.
 */
package com.calvevel.app.common.header

import android.animation.LayoutTransition
import android.content.Context
import android.location.Location
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.calvevel.app.R
import com.calvevel.app.common.search.searchhandler.SearchMyPositionHelper
import com.calvevel.app.pages.multipath.helper.MultiPathIconHelper
import com.calvevel.app.pages.options.MultiPathOptionUtil
import com.calvevel.app.pages.options.data.InventoryStoreJsonHelper
import com.calvevel.app.util.DistanceAndTimeUtil
import com.calvevel.common.model.LatLng
import com.calvevel.location.LocationUtil
import com.calvevel.location.CalvevelLocationManager
import com.calvevel.calvevel_common_ui.mapping.AutoMappedImageView
import com.calvevel.webservices.resource.model.dao.CalvevelLocation
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathRoute
import com.calvevel.webservices.resource.store.MultiPathRouteStore

/**
 * Contains the views required to display a route summary to the `location` passed to
 * [display].
 */
public class SearchHeaderRouteSummaryManager(
        private val headerFragment: HeaderFragment,
        private val container: View) {
    /**
     * The destination of the summary; display compares against it to decide whether a passed route
     * may be kept.
     */
    private var lastLocation:CalvevelLocation? = null
    private var currentRoute:CalvevelMultiPathRoute? = null
    /**
     * Incremented by display and clear; each listener captures the value when created and ignores
     * responses once it has changed.
     */
    private var routeRequestId = 0

    private val containerParent = container.parent as ViewGroup
    private val iconView:AutoMappedImageView = container.findViewById<View>(R.id.search_header_route_summary_icon) as AutoMappedImageView
    private val distanceView = container.findViewById<View>(R.id.search_header_route_summary_distance) as TextView
    private val separatorView = container.findViewById<View>(R.id.search_header_route_summary_separator)
    private val durationView = container.findViewById<View>(R.id.search_header_route_summary_duration) as TextView
    private val durationIconView = container.findViewById<View>(R.id.search_header_route_summary_duration_icon) as ImageView

    /**
     * Shows the cached route or hides the container without animation, then requests a route from
     * the current position, or from the first position that arrives if none is known yet. The
     * request is made even when a cached route is shown, and nothing is requested while location
     * services are off.
     */
    private fun updateSummary() {
        val route = currentRoute
        if(route!=null) {
            showRoute(route)
        } else {
            containerParent.layoutTransition = null
            container.visibility = View.GONE
        }

        val context = containerParent.context

        if (LocationUtil.isLocationServicesEnabled(context)) {
            val currentLocation = CalvevelLocationManager.getInstance().currentLocation
            if (currentLocation != null) {
                requestRoute(context, currentLocation)
            } else {
                SearchMyPositionHelper.waitForPosition(context, object : SearchMyPositionHelper.LocationRequestListener {
                    override fun onLocationAvailable(myLocation: Location) {
                        // The position may arrive after the header has been hidden, so the request
                        // is skipped then.
                        if (headerFragment.isVisible)
                            requestRoute(context, myLocation)
                    }

                    override fun onCancel() {
                        // Not used
                    }
                })
            }
        }
    }

    public fun clear() {
        // Invalidates any pending response so it cannot show a route after clearing.
        routeRequestId++
        lastLocation = null
        currentRoute = null
        containerParent.layoutTransition = null
        container.visibility = View.GONE
    }

    /**
     * Displays the summary; the given `route` is only kept if the `location` matches
     * the one of the previous call to this method
     *
     * @param location The destination
     */
    public fun display(location : CalvevelLocation, route : CalvevelMultiPathRoute?) {
        // For example, a call with destination A and route R keeps R only if the previous call
        // also used A; on the first call lastLocation is null, so R is dropped.
        currentRoute = if(location != lastLocation) null else route
        lastLocation = location
        routeRequestId++
        updateSummary()
    }


    private fun showRoute(multiPathRoute:CalvevelMultiPathRoute) {
        // Animates the container appearing, while the hiding paths set the transition to null
        // before going gone.
        containerParent.layoutTransition = LayoutTransition()
        // Use the route's icon if available else fill the icon from the route itself
        if (multiPathRoute.icon == null || "" == multiPathRoute.icon) {
            MultiPathIconHelper.fillIcon(iconView, iconView, multiPathRoute)
        } else {
            MultiPathIconHelper.fillIcon(iconView, iconView,
                    multiPathRoute.icon)
        }
        iconView.setPadding(0, 0, 0, 0)
        distanceView.text = DistanceAndTimeUtil.formatDistanceToSpannable(multiPathRoute.routeLengthLabel, SUMMARY_TEXT_SCALE)
        durationView.text = DistanceAndTimeUtil.formatTimeToSpannable(multiPathRoute.routeDurationLabel, SUMMARY_TEXT_SCALE)
        // These views are hidden by showDistanceOnly, so they must be shown again here.
        separatorView.visibility = View.VISIBLE
        durationView.visibility = View.VISIBLE
        durationIconView.visibility = View.VISIBLE
        container.visibility = View.VISIBLE

        // Notify listener
        lastLocation?.let {
            headerFragment.listener
                    ?.onRouteSummaryDisplayed(it, multiPathRoute)
        }
    }

    private fun requestRoute(context:Context, location:Location) {
        if(headerFragment.isVisible) {
            // Returns without a request if the destination was cleared in the meantime.
            val destination = lastLocation?.coordinate ?: return
            val origin = LatLng(location)

            val manager = RouteSummaryRequestManager.with(origin, destination)
                    .prefTransportMode(getSelectedTransportModeId(context))
                    .skippedProvider(MultiPathOptionUtil.skippedProviders)

            // A destination 250 away gets the forced walk load, while one at 400 or more asks for
            // all available modes.
            if (destination.getDistanceTo(origin) < WALKING_THRESHOLD_METERS) {
                manager.loadRouteSummary(container.context, WALK_MODE, createRouteListener(origin, destination))
            } else {
                manager.loadRouteSummary(container.context, createRouteListener(origin, destination))
            }
        }
    }

    private fun createRouteListener(origin:LatLng, destination:LatLng): RouteSummaryRequestManager.Listener {
        // Captured now, so responses that arrive after a later display or clear are ignored.
        val requestId = routeRequestId
        return object : RouteSummaryRequestManager.Listener {
            override fun onRouteRequestError(noConnection: Boolean) {
                if (requestId != routeRequestId) return
                // Display only the distance
                showDistanceOnly(origin.getDistanceTo(destination).toInt())
            }

            override fun onRouteRequestSuccess(routeStore: MultiPathRouteStore) {
                // A response for a destination that is no longer displayed is ignored.
                if (requestId != routeRequestId) return
                // Takes the first route of the store; the forced walk load may call this more than
                // once, each time replacing the shown route.
                val route = CalvevelMultiPathRoute(routeStore.transportMode.code,
                        routeStore.multiPathRouteList[0],
                        false)

                showRoute(route)

                // Caching it lets a later display call with the same destination show this route
                // at once.
                currentRoute = route
            }
        }
    }

    /**
     * Neither caches a route nor notifies the header listener, unlike showRoute.
     */
    private fun showDistanceOnly(distance: Int) {
        (container.findViewById<View>(R.id.search_header_route_summary_distance) as TextView).text = DistanceAndTimeUtil.formatDistanceToSpannable(distance, SUMMARY_TEXT_SCALE)
        iconView.setImageResource(R.drawable.cui_vector_ic_bird)
        separatorView.visibility = View.GONE
        durationView.visibility = View.GONE
        durationIconView.visibility = View.GONE
        container.visibility = View.VISIBLE
    }



    companion object {
        /**
         * Compared in requestRoute with the distance from origin to destination.
         */
        const val WALKING_THRESHOLD_METERS = 400
        /**
         * Passed as forcedMode for short distances.
         */
        const val WALK_MODE = "walk"
        /**
         * Scale applied to both the distance and the duration text.
         */
        const val SUMMARY_TEXT_SCALE = 0.7f

        /**
         * Reads the selected mode id from the shared inventory holder; the !! throws if that id is
         * null.
         */
        private fun getSelectedTransportModeId(context:Context): String {
            val modesHolder = InventoryStoreJsonHelper.getInstance().multiPathTransportModesHolder
            MultiPathOptionUtil.getSelectedModeKey(context, modesHolder)

            return modesHolder.selectedTransportMode.id!!
        }
    }
}
