/*
 * Turns parsed deep links into actions on the home screen. consumeHomeDeepLinks switches on the
 * link's type code, casts the link to its subclass and calls HomeDeepLinkActions. Hash links go
 * through handleImmersiveLink, then handleHashLink, which can hand off to handleContextLink,
 * handleSearchLink or tryCategoryMatch. Most of these paths first center the map with
 * applyBoundingBox and then run a DeepLinkCallback, which logs any exception rather than
 * rethrowing it. The companion object's static helpers tag an incoming Intent for stats and
 * report, for a given link, whether it needs a connected user or a location.
 */
package com.calvevel.app.deeplink

import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Handler
import com.calvevel.app.R
import com.calvevel.app.common.miscellaneous.CalvevelCategoryMenu
import com.calvevel.app.deeplink.model.ActiviteDeepLink
import com.calvevel.app.deeplink.model.AddressDeepLink
import com.calvevel.app.deeplink.model.AppDeepLink
import com.calvevel.app.deeplink.model.BaseGoogleGeoDeepLink
import com.calvevel.app.deeplink.model.BaseGoogleNavigationDeepLink
import com.calvevel.app.deeplink.model.DeepLink
import com.calvevel.app.deeplink.model.FavoriteDeepLink
import com.calvevel.app.deeplink.model.GpsDeepLink
import com.calvevel.app.deeplink.model.HashDeepLink
import com.calvevel.app.deeplink.model.InfoTraficDeepLink
import com.calvevel.app.deeplink.model.ItineraryDeepLink
import com.calvevel.app.deeplink.model.NessieHashDeepLink
import com.calvevel.app.deeplink.model.PlanDeepLink
import com.calvevel.app.deeplink.model.PoiDeepLink
import com.calvevel.app.deeplink.model.UserAccountDeepLink
import com.calvevel.app.deeplink.model.WebViewDeepLink
import com.calvevel.app.stats.StatsBuilder
import com.calvevel.app.useraccount.data.CalvevelFavoriteType
import com.calvevel.common.model.LatLng
import com.calvevel.location.CalvevelLocationManager
import com.calvevel.location.OnMyLocationChangedListener
import com.calvevel.mappygps.model.RouteType
import com.calvevel.utils.Logger
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Calendar
import java.util.Locale
import kotlin.jvm.JvmStatic

class DeepLinkHandler {
    /**
     * The timeout runnable of the latest location wait. Each requestLocationThen call overwrites
     * it, and a watcher cancels whatever task is stored here when it fires.
     */
    private var pendingLocationTask: Runnable? = null

    /**
     * Every UI effect goes through this object. Its appHomeContext also supplies the resources and
     * the location-availability check.
     */
    private val deepLinkDisplayer: HomeDeepLinkActions

    constructor(homeActions: HomeDeepLinkActions) {
        this.deepLinkDisplayer = homeActions
    }

    /**
     * A filled arrival opens the GPS, and an unfilled one just shows the map. The transport string
     * is split on ";": one mode uses the openGPS overload that takes a route and route type, and
     * several modes use the list overload.
     */
    private fun handleGpsLink(deeplink: GpsDeepLink) {
        if (deeplink.arrival.isFilled) {
            val paths = deeplink.transport.split(";")

            // An empty transport also lands here, because splitting "" gives a single empty
            // element.
            if (paths.size == 1) {
                val transport = deeplink.transport

                // Any mode containing "car" collapses to the route "car", so "car_notoll" gives
                // route "car" with route type NO_TOLL. "walk" keeps both values, and any other
                // mode, such as "bike", keeps its name with route type FASTEST.
                val route = if (!transport.contains("car")) {
                    transport
                } else {
                    "car"
                }

                val routeType: String
                when (deeplink.transport) {
                    "walk" -> {
                        routeType = "walk"
                    }

                    "car_shortest" -> {
                        routeType = RouteType.SHORTEST
                    }

                    "car_notoll" -> {
                        routeType = RouteType.NO_TOLL
                    }

                    "car_fastest" -> {
                        routeType = RouteType.FASTEST
                    }

                    else -> {
                        routeType = RouteType.FASTEST
                    }
                }

                // If the encoding fails, the error is logged and nothing else is shown; there is
                // no fallback to the map.
                try {
                    deepLinkDisplayer.openGPS(deeplink.arrival, route, routeType, deeplink.query, deeplink.waypoints)
                } catch (e: UnsupportedEncodingException) {
                    Logger.e(e)
                }
            } else {
                try {
                    deepLinkDisplayer.openGPS(deeplink.arrival, paths, deeplink.query, deeplink.waypoints)
                } catch (e: UnsupportedEncodingException) {
                    Logger.e(e)
                }
            }
        } else {
            deepLinkDisplayer.displayMap()
        }
    }

    /**
     * A missing context goes to handleContextLink, which shows the map. A context beginning "1-",
     * e.g. "1-42", is used whole as an app id for a category search once the bounding box is
     * applied. Other values are matched against the HashDeepLink constants.
     */
    private fun handleHashLink(deepLink: HashDeepLink) {
        val context = deepLink.context

        if (context.isNullOrEmpty()) {
            handleContextLink(deepLink)
            return
        }

        if (context.startsWith("1-")) {
            applyBoundingBox(deepLink, DeepLinkCallback { deepLinkDisplayer.startCategorySearchForDeepLink(context, CalvevelCategoryMenu.SearchType.APP) })
            return
        }

        when (context) {
            HashDeepLink.GEOENTITY -> {
                val poiId = deepLink.poiId

                var uuid: String? = null
                // An empty or null poiId leaves uuid null, and the link is then dropped without
                // showing anything.
                if (poiId.isNullOrEmpty() == false) {
                    uuid = poiId
                }

                if (uuid == null) {
                    return
                }
                
                deepLinkDisplayer.displayPoiByUuid(uuid)
            }
            // Only recenters. With no callback, applyBoundingBox shows the map itself.
            HashDeepLink.HOME -> applyBoundingBox(deepLink)
            HashDeepLink.TRAFFIC,
            HashDeepLink.TRAFFIC_HOME -> {
                // Traffic and the search start right after the centering request, without waiting
                // for its listener. With no search term, startSearch receives null.
                applyBoundingBox(deepLink)
                deepLinkDisplayer.displayTraffic()
                handleSearchLink(deepLink)
            }
            // The search runs only as the centering callback, or at once when there is no box.
            HashDeepLink.SEARCH,
            HashDeepLink.ADDRESS -> applyBoundingBox(deepLink, DeepLinkCallback { handleSearchLink(deepLink) })
            HashDeepLink.ITINERARY,
            HashDeepLink.ITINERARY_HOME -> {
                applyBoundingBox(deepLink)
                // The map is centered even when there is no itinerary holder to display.
                val holder = deepLink.getItineraryHolder() ?: return
                deepLinkDisplayer.displayItinerary(holder)
            }
            else -> handleContextLink(deepLink)
        }
    }

    /**
     * @return true if the deep link has been handled, else false
     */
    private fun handleContextLink(deepLink: HashDeepLink): Boolean {
        val context = deepLink.context
        if (context.isNullOrEmpty()) {
            deepLinkDisplayer.displayMap()
            return false
        }

        // Menu strings are tried first. If none matches, the raw context becomes a category
        // search, so every non-empty context counts as handled.
        if (tryCategoryMatch(deepLink, context)) {
            return true
        }

        handleCategoryFallback(deepLink, context)
        return true
    }

    /**
     * A non-empty searchA wins; an empty one is treated as absent, so searchS is used. For
     * example, searchA "" with searchS "caf%C3%A9" searches "café".
     */
    private fun handleSearchLink(deepLink: HashDeepLink) {
        var search: String? = deepLink.searchA
        search = if (search.isNullOrEmpty()) null else search
        search = search ?: deepLink.searchS

        // A malformed escape such as "%zz" throws IllegalArgumentException; it is caught, and the
        // undecoded string is searched. URLDecoder also turns "+" into a space.
        if (!search.isNullOrEmpty()) {
            try {
                search = URLDecoder.decode(search, "utf-8")
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            }

            deepLinkDisplayer.startSearch(search)
        } else {
            deepLinkDisplayer.startSearch(null)
        }
    }
    
    /**
     * Each branch casts to the subclass that matches the type code, so a link whose class
     * disagrees with its type throws ClassCastException. Type codes not listed reset tracking and
     * show the map.
     */
    internal fun consumeHomeDeepLinks(deeplink: DeepLink) {
        when (deeplink.type) {
            // Url Map link
            DeepLink.FROM_HASH -> handleImmersiveLink(deeplink as HashDeepLink)
            // account link
            DeepLink.USER_ACCOUNT -> {
                val userLink = deeplink as UserAccountDeepLink
                val action = userLink.action
                val token = userLink.token
                // Only the validate action does anything; other actions are ignored.
                if (UserAccountDeepLink.USER_ACCOUNT_VALIDATE_ACTION == action) deepLinkDisplayer.validateUserAccount(token)
            }
            // display itinerary with GPS
            DeepLink.GPS -> {
                handleGpsLink(deeplink as GpsDeepLink)
                // Tracking is set after openGPS has been called, even when only the map was shown.
                deepLinkDisplayer.setTrackingWithoutTrack()
            }
            // send request to search like in others Apps
            DeepLink.APP -> {
                // The search waits for a location fix or the timeout. The cast and the search run
                // inside the callback, so a failure there is logged instead of propagating.
                requestLocationThen(DeepLinkCallback {
                    val appUrlDeepLink = deeplink as AppDeepLink
                    val appId = appUrlDeepLink.appId
                    if (!appId.isNullOrEmpty()) {
                        deepLinkDisplayer.startCategorySearchForDeepLink(appId, CalvevelCategoryMenu.SearchType.APP)
                    }
                })
            }
            // starting search without GPS, (activities et plan future)
            DeepLink.PLAN -> {
                val address = (deeplink as PlanDeepLink).address
                // An empty address does nothing here, and the map is not shown either.
                if (!address.isNullOrEmpty())
                    deepLinkDisplayer.startSearch(address)
            }
            // starting search with activities
            DeepLink.ACTIVITE -> {
                val address = (deeplink as ActiviteDeepLink).activite
                // Unlike PLAN, the value is passed on even when null or empty.
                deepLinkDisplayer.startSearch(address)
            }
            // starting layout detail
            DeepLink.POI -> {
                val uuid = (deeplink as PoiDeepLink).uuid
                if (!uuid.isNullOrEmpty())
                    deepLinkDisplayer.displayPoiByUuid(uuid)
            }
            // displaying itinerary
            DeepLink.ITINERARY -> deepLinkDisplayer.displayItinerary((deeplink as ItineraryDeepLink).itineraryHolder)
            // displaying traffic information
            DeepLink.INFO_TRAFIC -> {
                val infoTraficDeepLink = deeplink as InfoTraficDeepLink
                // Traffic is shown first, and the address search is added only when an address is
                // present.
                deepLinkDisplayer.displayTraffic()
                val address = infoTraficDeepLink.address
                if (!address.isNullOrEmpty())
                    deepLinkDisplayer.startSearch(address)
            }
            DeepLink.FAVORITE -> {
                val favoriteType = (deeplink as FavoriteDeepLink).favoriteType
                deepLinkDisplayer.itineraryFromFavorite(favoriteType)
            }
            DeepLink.GOOGLE_GEO -> handleGoogleGeoLink(deeplink as BaseGoogleGeoDeepLink)
            DeepLink.GOOGLE_NAVIGATION -> deepLinkDisplayer.displayItinerary((deeplink as BaseGoogleNavigationDeepLink).itineraryHolder)
            DeepLink.FROM_NESSIE_HASH -> handleNessieLink(deeplink as NessieHashDeepLink)
            DeepLink.WEB_VIEW -> deepLinkDisplayer.openUrl((deeplink as WebViewDeepLink).url)
            else -> {
                deepLinkDisplayer.setTracking()
                deepLinkDisplayer.displayMap()
            }
        }
    }

    /**
     * Only IMMERSIVE or CARTE reach handleHashLink. Any other value, null included, drops the
     * link.
     */
    private fun handleImmersiveLink(deepLink: HashDeepLink) {
        when (deepLink.immersiveCarte) {
            HashDeepLink.IMMERSIVE, HashDeepLink.CARTE -> handleHashLink(deepLink)
        }
    }

    private fun handleNessieLink(nessieHashDeepLink: NessieHashDeepLink) {
        // Computing, results and "to" commands show the itinerary, and the roadbook command shows
        // the roadbook. DEFAULT, expense report and null do nothing.
        when (nessieHashDeepLink.typeCommand) {
            NessieHashDeepLink.Command.ROUTE_ITINERARY_COMPUTING,
            NessieHashDeepLink.Command.ROUTE_ITINERARY_RESULTS_BY_PROVIDER,
            NessieHashDeepLink.Command.ROUTE_ITINERARY_TO,
            NessieHashDeepLink.Command.ROUTE_ITINERARY_RESULTS_BY_ROUTE -> deepLinkDisplayer.displayItinerary(nessieHashDeepLink.itineraryHolder)
            NessieHashDeepLink.Command.ROUTE_ITINERARY_ROADBOOK -> deepLinkDisplayer.displayRoadBook(nessieHashDeepLink.itineraryHolder)
            NessieHashDeepLink.Command.DEFAULT,
            NessieHashDeepLink.Command.ROUTE_ITINERARY_EXPENSE_REPORT,
            null -> {
            }
        }
    }

    private fun handleCategoryFallback(deepLink: HashDeepLink, category: String) {
        // The null search type separates this from the "1-" app path, which passes APP.
        applyBoundingBox(deepLink, DeepLinkCallback { deepLinkDisplayer.startCategorySearchForDeepLink(category, null) })
    }

    // Runs the callback once a location is received, or after a timeout, whichever comes first
    private fun requestLocationThen(callback: DeepLinkCallback) {
        // If location is unavailable, the callback runs at once on the calling thread. Otherwise
        // the first location update and the timeout race, and whichever fires first runs the
        // callback and removes the other. Handler() binds to the calling thread's Looper, so this
        // must be called on a thread that has one.
        val locationManager = CalvevelLocationManager.getInstance()
        val isLocationAvailable = locationManager.isLocationAvailable(deepLinkDisplayer.appHomeContext)
        if (!isLocationAvailable) {
            callback.run()
            return
        }

        val handler = Handler()
        val watcher: OnMyLocationChangedListener = object : OnMyLocationChangedListener {
            override fun onMyLocationChanged(myLocation: Location) {
                val task = pendingLocationTask
                if (task != null) {
                    handler.removeCallbacks(task)
                }
                callback.run()
                locationManager.removeOnMyLocationListener(this)
            }
        }

        val timeoutTask = Runnable {
            callback.run()
            locationManager.removeOnMyLocationListener(watcher)
        }

        // The timeout is posted and stored before the watcher is registered, so a watcher called
        // during registration can still find and cancel it.
        handler.postDelayed(timeoutTask, LOCATION_TIMEOUT_MS)
        pendingLocationTask = timeoutTask
        locationManager.addOnMyLocationListener(watcher)
    }

    /**
     * Each menu string is checked for a case-insensitive substring match with the context, and the
     * first hit wins. A context "resto" would match an entry "Restaurants", and the full entry,
     * not the context, is searched.
     */
    private fun tryCategoryMatch(deepLink: HashDeepLink, category: String): Boolean {
        val resources = deepLinkDisplayer.appHomeContext.resources
        val categories = resources.getStringArray(R.array.category_menu_strings)
        var index = -1

        for ((i, cat) in categories.withIndex()) {
            if (cat.contains(category, ignoreCase = true)) {
                index = i
                break
            }
        }

        if (index >= 0) {
            val indexCat = index
            applyBoundingBox(deepLink, DeepLinkCallback { deepLinkDisplayer.startSearch(categories[indexCat]) })
            return true
        }

        return false
    }

    /**
     * With coordinates, the map is centered at the link's zoom, defaulting to 12, and the listener
     * then searches the query, or latLng.toString() when the query is empty. Without coordinates,
     * a query is searched, or the map is shown.
     */
    private fun handleGoogleGeoLink(deeplink: BaseGoogleGeoDeepLink) {
        val latLng = deeplink.latLng
        if (latLng != null) {
            val zoom = deeplink.zoom ?: 12.0
            deepLinkDisplayer.applyMapCenter(latLng, zoom, Runnable {
                val query = deeplink.query
                if (!query.isNullOrEmpty())
                    deepLinkDisplayer.startSearch(query)
                else
                    deepLinkDisplayer.startSearch(latLng.toString())
            }
            )
        } else {
            val query = deeplink.query

            if (!query.isNullOrEmpty())
                deepLinkDisplayer.startSearch(query)
            else
                deepLinkDisplayer.displayMap()
        }
    }

    /**
     * The box is a comma-separated string, and only index 2 (longitude) and index 3 (latitude) are
     * used. For example, "2.2,48.8,2.4,48.9" centers on LatLng(48.9, 2.4). With no box, the
     * callback runs, or the map is shown when there is no callback.
     */
    private fun applyBoundingBox(deepLink: HashDeepLink, callback: DeepLinkCallback? = null) {
        val boundingBox = deepLink.boundingBox
        val noBox = {
            if (callback != null) {
                callback.run()
            } else {
                deepLinkDisplayer.displayMap()
            }
        }

        if (boundingBox.isNullOrEmpty()) {
            noBox()
            return
        }
        
        val parts = boundingBox.split(",")
        // With fewer than four parts, the method returns here, and neither the callback nor
        // displayMap runs.
        if (parts.size < 4) return
        
        val lat = parts[3].toDoubleOrNull()
        val lon = parts[2].toDoubleOrNull()
        // A box whose values are not numbers is handled as no box.
        if (lat == null || lon == null) {
            noBox()
            return
        }
        val latLng = LatLng(lat, lon)
        val zoomStr = deepLink.zoomLevel
        // A missing or unparsable zoom level becomes 0, e.g. "abc" gives zoom 0.0.
        val zoom = if (zoomStr.isNullOrEmpty()) 0f else zoomStr.toFloatOrNull() ?: 0f
        
        // The callback is handed to applyMapCenter as its listener, so when it runs depends on
        // that implementation.
        val listener = callback?.let { cb -> Runnable { cb.run() } }
        
        deepLinkDisplayer.applyMapCenter(latLng, zoom.toDouble(), listener)
        
        // Without a callback, the map is shown right after the centering request.
        if (callback == null) {
            deepLinkDisplayer.displayMap()
        }
    }

    /**
     * These are all the UI operations the handler uses. Both openGPS overloads are called from
     * handleGpsLink, depending on how many transport modes the link lists.
     */
    interface HomeDeepLinkActions {
        val appHomeContext: Context

        fun validateUserAccount(token: String)

        fun openUrl(url: String)

        fun setTrackingWithoutTrack()

        fun displayRoadBook(holder: ItineraryHolder)

        fun displayItinerary(holder: ItineraryHolder)

        fun displayTraffic()

        fun itineraryFromFavorite(favoriteType: CalvevelFavoriteType)

        fun setTracking()

        fun displayMap()

        fun startSearch(search: String?)

        fun applyMapCenter(centerMap: LatLng, zoom: Double, listener: Runnable?)

        fun openGPS(address: AddressDeepLink, transportMode: String, routeType: String, queryParams: String?, waypoints: List<String>)

        fun openGPS(address: AddressDeepLink, transportMode: List<String>, queryParams: String?, waypoints: List<String>)

        fun startCategorySearchForDeepLink(appId: String, app: CalvevelCategoryMenu.SearchType?)

        fun displayPoiByUuid(uuid: String)
    }

    /**
     * Wraps a lambda so that an Exception thrown while consuming a link is logged with its stack
     * trace instead of reaching the caller. Errors are not caught.
     */
    class DeepLinkCallback internal constructor(private val callback: () -> Unit) {

        fun run() {
            try {
                callback.invoke()
            } catch (exc: Exception) {
                Logger.e("Can't consume Home Deep links : " + exc.localizedMessage + "\n" + Arrays.toString(exc.stackTrace))
            }
        }
    }

    /**
     * Intent extra keys and stats tags. XTO_ALERTING has two %s slots, filled in order by the date
     * and the alerting extra.
     */
    companion object {
        const val CALVEVEL_SHORTCUT_EXTRA = "calvevel.shortcut"
        const val CALVEVEL_APPWIDGET_EXTRA = "calvevel.appwidget.extra"
        const val XTO_APPWIDGET_HOME = "AD-10-[widget]-[bouton_maison]-[]-[calvevel_android]"
        const val XTO_APPWIDGET_WORK = "AD-10-[widget]-[bouton_travail]-[]-[calvevel_android]"
        const val XTO_APPWIDGET_WHEREDOYOUGO_HOME = "AD-10-[widget]-[onvaou_maison]-[]-[calvevel_android]"
        const val XTO_APPWIDGET_WHEREDOYOUGO_WORK = "AD-10-[widget]-[onvaou_travail]-[]-[calvevel_android]"
        const val CALVEVEL_ALERTING_XTO = "calvevel.alerting.extra"
        const val XTO_ALERTING = "AD-1-[%s]-[%s]-[]-[mappy_android]"

        /**
         * How long requestLocationThen waits for a fix before running its callback anyway: 10,000
         * ms, i.e. 10 seconds.
         */
        private const val LOCATION_TIMEOUT_MS = 10000L
        
        /**
         * Only the first matching extra counts, checked in the order shortcut, widget, alerting,
         * referrer name, and then universal URL as the default. updateStateParameters is called in
         * every case.
         */
        @JvmStatic
        fun manageStats(intent: Intent) {
            val builder = StatsBuilder()
            if (intent.hasExtra(CALVEVEL_SHORTCUT_EXTRA)) {
                builder.setIsFromShortcut()
            } else if (intent.hasExtra(CALVEVEL_APPWIDGET_EXTRA)) {
                // A widget extra that is present but null is recorded as "".
                builder.setXto(intent.getStringExtra(CALVEVEL_APPWIDGET_EXTRA) ?: "")
            } else if (intent.hasExtra(CALVEVEL_ALERTING_XTO)) {
                builder.setXto(buildAlertingXto(intent))
            } else if (intent.hasExtra(Intent.EXTRA_REFERRER_NAME)) {
                builder.setIsFromAppIndexing()
            } else {
                builder.setIsFromUniversalUrl()
            }
            builder.updateStateParameters()
        }

        /**
         * The date is formatted as two-digit day, month and year. A missing alerting extra is
         * formatted by String.format as the text "null".
         */
        private fun buildAlertingXto(intent: Intent): String {
            val xto = intent.getStringExtra(CALVEVEL_ALERTING_XTO)
            val today = Calendar.getInstance().time
            val formatterTime = SimpleDateFormat("ddMMyy", Locale.FRANCE)
            val date = formatterTime.format(today)
            return String.format(Locale.FRANCE, XTO_ALERTING, date, xto)
        }

        /**
         * True only when the raw type code equals 9; every other type returns false.
         */
        @JvmStatic
        fun isUserConnectedNeeded(deeplink: DeepLink): Boolean {
            val type = deeplink.type

            return (type == 9)
        }

        /**
         * Decides per link type. Types not listed, and cases that fall out of a branch, reach the
         * final false.
         */
        @JvmStatic
        fun isLocationNeeded(deeplink: DeepLink): Boolean {
            val type = deeplink.type

            when (type) {
                DeepLink.FROM_HASH -> {
                    val home = deeplink as HashDeepLink
                    when (home.context) {
                        null -> return false
                        HashDeepLink.GEOENTITY -> return false
                        // Traffic needs a location only when there is no box and neither search
                        // field is set. Otherwise the branch falls through to false.
                        HashDeepLink.TRAFFIC, HashDeepLink.TRAFFIC_HOME -> {
                            val boundingBox = home.boundingBox
                            if (boundingBox.isNullOrEmpty() && home.searchS.isNullOrEmpty() && home.searchA.isNullOrEmpty())
                                return true
                        }
                        HashDeepLink.ADDRESS, HashDeepLink.ITINERARY_HOME -> return false
                        // An itinerary link needs a location when its holder is missing or has no
                        // "from" field.
                        HashDeepLink.ITINERARY -> {
                            val itineraryHolder = home.getItineraryHolder()
                            val from = itineraryHolder?.getField(ItineraryKeys.ITI_FROM)
                            return from.isNullOrEmpty()
                        }
                        else -> return true
                    }
                }
                DeepLink.GPS -> return false
                DeepLink.APP, DeepLink.GOOGLE_NAVIGATION -> return true
                DeepLink.INFO_TRAFIC -> {
                    val address = (deeplink as InfoTraficDeepLink).address
                    // An info-traffic link with an address falls through to false.
                    if (address.isNullOrEmpty()) return true
                }
                DeepLink.USER_ACCOUNT, DeepLink.PLAN, DeepLink.ACTIVITE, DeepLink.POI, DeepLink.GOOGLE_GEO -> return false
                DeepLink.FROM_NESSIE_HASH -> {
                    val typeNessie = (deeplink as NessieHashDeepLink).typeCommand
                    // The listed commands fall through to false. ROUTE_ITINERARY_TO and a null
                    // command take the else branch and return true.
                    when (typeNessie) {
                        NessieHashDeepLink.Command.ROUTE_ITINERARY_COMPUTING,
                        NessieHashDeepLink.Command.ROUTE_ITINERARY_RESULTS_BY_PROVIDER,
                        NessieHashDeepLink.Command.ROUTE_ITINERARY_RESULTS_BY_ROUTE,
                        NessieHashDeepLink.Command.ROUTE_ITINERARY_EXPENSE_REPORT,
                        NessieHashDeepLink.Command.ROUTE_ITINERARY_ROADBOOK,
                        NessieHashDeepLink.Command.DEFAULT -> {
                        }
                        else -> return true
                    }

                }
            }

            return false
        }
    }
}
