/*
 * Runs the GPS navigation page on top of the shared map and core interface.
 * prepareInterfaceDisplay hides the header, enters immersive mode, observes the map style and
 * navigation status, and adds the overlay fragment once. prepareInterfaceClear undoes each of
 * those steps, and the same observer instances and disposable are shared between the two. A START
 * error in the navigation status opens a dialog that either restarts GPS with the stored route
 * parameters or leaves the page. POI searches read the current route progress, prepare route data
 * on an Rx stream, and on the main thread open either a category search or a bubble menu.
 */
package com.calvevel.app.gps.manager

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.view.View

import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.mapbox.navigation.base.trip.model.RouteProgress
import com.calvevel.app.CoreInterface
import com.calvevel.app.R
import com.calvevel.app.common.CalvevelBasePageManager
import com.calvevel.app.common.miscellaneous.CalvevelCategoryMenu
import com.calvevel.app.common.miscellaneous.TransverseDataHolder
import com.calvevel.app.gps.GPSDialogFragment
import com.calvevel.app.gps.GPSDialogFragmentListener
import com.calvevel.app.map.MapData
import com.calvevel.app.map.MapFragment
import com.calvevel.app.pages.bubblemenu.content.BubbleMenuWithHeaderManager
import com.calvevel.app.pages.categoriesmenu.CategoriesMenuItem
import com.calvevel.app.pages.poionroute.GPSCategoryMenuHelper
import com.calvevel.app.pages.poionroute.GPSDataHolder
import com.calvevel.app.pages.poionroute.PoiOnRouteDataHolder
import com.calvevel.app.tmp_gps.CalvevelGPSRouteParamsHolder
import com.calvevel.app.util.UiInteractionInterceptor
import com.calvevel.common.model.GeoBounds
import com.calvevel.map.MapController
import com.calvevel.map.CalvevelPolyline
import com.calvevel.calvevel_common_ui.ThemeUtil
import com.calvevel.mappygps.ui.fragment.overlay.CalvevelGPSOverlayFragment
import com.calvevel.mappygps.viewmodel.navigation.NavigationGPSViewModel
import com.calvevel.mappygps.viewmodel.navigation.model.NavigationGPSStatus
import com.calvevel.mappygps.viewmodel.navigation.model.TripProgress
import com.calvevel.mappygps.viewmodel.night.MapStyleSwitcherViewModel
import com.calvevel.utils.PermissionHelper
import com.calvevel.utils.PreferencesHelper
import com.calvevel.webservices.resource.model.dao.CalvevelVde

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class GPSManager : CalvevelBasePageManager, BubbleMenuWithHeaderManager.Listener {

    companion object {
        val TAG: String = GPSManager::class.java.simpleName

        /**
         * Bundle key shared by putRouteParamsInBundle and getRouteParamsFromBundle, so saved route
         * parameters can be read back under the same name.
         */
        const val routeParamsKey = "GPSManager.SAVE_INSTANCE_GPS_ROUTE_PARAMS"

        /**
         * Hides the navigation bar using sticky immersive mode.
         * @param activity
         */
        private fun enterImmersiveMode(activity : Activity) {
            // Sticky immersive mode hides the navigation bar; a swipe shows it only briefly before
            // it hides again.
            activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        }

        private fun exitImmersiveMode(activity: Activity) {
            // Assigning the whole flag set drops the immersive and hide-navigation flags set on
            // display, while keeping a stable, full-screen layout.
            activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }

        /**
         * The overlay is added and looked up under this tag, so only one overlay exists at a time
         * and prepareInterfaceClear can find it to remove it.
         */
        val OVERLAY_FRAGMENT_TAG: String = CalvevelGPSOverlayFragment::class.java.name

        const val ARRIVAL_DISTANCE_METERS = 150.0f

        /**
         * Arrival always counts, and a route counts once the remaining distance is 150 m or less.
         * For example, 120 m gives true and 151 m gives false; null or any other progress type
         * gives false.
         */
        fun isArrival(tripProgress: TripProgress?) : Boolean = when (tripProgress) {
            is TripProgress.Arrival -> true
            is TripProgress.Route -> (tripProgress.progress.distanceRemaining <= ARRIVAL_DISTANCE_METERS)
            else -> false
        }

    }

    /**
     * Set only by the two-argument constructor or by onRestoreInstanceState; saving state,
     * restarting GPS and POI searches read it, so it must be set before any of them run.
     */
    private lateinit var gpsRouteParams: CalvevelGPSRouteParamsHolder
    /**
     * Both view models are read from coreInterface on each access and may be null, so every use
     * goes through a safe call.
     */
    private val navigationViewModel: NavigationGPSViewModel?
    get() = coreInterface.gpsViewModel

    private val mapStyleViewModel : MapStyleSwitcherViewModel?
    get() = coreInterface.mapStyleViewModel

    private val coreInterface : CoreInterface

    /**
     * The same instance must be passed to observe on display and to removeObserver on clear, or
     * the observer stays registered after the page is left.
     */
    private val  styleObserver = Observer<Int> {
        updateStatusBarColor(it)
    }

    private fun updateStatusBarColor(styleMode: Int) {
        (mCoreInterface as? Activity)?.let{
            // A style mode of exactly 48 picks the marine blue colour; any other value picks deep
            // sea blue.
            val gpsStatusBarColor : Int = if (styleMode == 48) { R.color.gps_marine_blue} else { R.color.cui_gps_deep_sea_blue }
            ThemeUtil.colorGPSStatusBar(it, gpsStatusBarColor)
        }
    }

    private val statusObserver = Observer<NavigationGPSStatus> {
        onNavigationStatusChanged(it)
    }

    /**
     * Holds the pending route-data subscription. It is disposed before a new search, after a menu
     * opens and on clear, so an old search cannot open a menu later.
     */
    private var routeDisposable: Disposable? = null
    /**
     * Non-null while the error dialog is up; repeated error statuses then do not stack more
     * dialogs.
     */
    private var dialogFragment : GPSDialogFragment? = null

    constructor(coreListener: CoreInterface) : super(coreListener) {
        this.coreInterface = coreListener
    }

    constructor(coreListener: CoreInterface, params: CalvevelGPSRouteParamsHolder) : this(coreListener) {
        gpsRouteParams = params
    }

    override fun getPage(): PAGE {
        return PAGE.GPS
    }

    override fun onArrivalReachedOutSideGPS() {
    }

    override fun getDescriptionForCrash(descriptionBuilder: StringBuilder?) {
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        // Replaces the parameters only when the bundle holds some; otherwise the current value is
        // kept.
        getRouteParamsFromBundle(savedInstanceState)?.let { gpsRouteParams = it }
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        outState?.let { putRouteParamsInBundle(it, gpsRouteParams) }
    }

    override fun manageMapDisplay(
        isInFullScreen: Boolean,
        noAnimation: Boolean,
        displayAlternativesRoutes: Boolean
    ) {

    }

    override fun prepareMapClear(mapFragment: MapFragment) {
        // Markers and route are cleared and the map interface is detached before the saved map
        // state from prepareMapDisplay is restored.
        clearMapOverlays()
        mapFragment.setMapFragmentInterface(null)
        val ctx = mCoreInterface.contentContainer.context
        mapFragment.restore(object : MapController.StyleLoadingCallback{
            override fun onStyleLoaded() {
                mapFragment.postToMapView {
                    mapFragment.enableTrackingAvailable()
                }
                mapFragment.enableMap(true)
                mapFragment.setMapGesturesEnabled(true)
                // Bearing on the location marker is enabled only when fine location permission is
                // granted.
                if (PermissionHelper.checkForFineLocationPermission(ctx)) {
                    mapFragment.mapController?.enableLocationMarkerBearing()
                }
                val tripProgress = navigationViewModel?.tripProgress?.value
                // Once arrived, the traffic polyline setting is ignored. The 1 ms delayed post
                // runs the layer change after the current message on this thread's looper.
                if (!isArrival(tripProgress)) {
                    if (ctx != null && PreferencesHelper.getInstance(ctx).automaticSwitchTrafficPolyline()) {
                        Handler().postDelayed({
                                                  mapFragment.disableAdditionalLayers()
                                              }, 1);
                    }
                }
            }

            override fun onStyleLoadingError() {
                // no-op
            }
        })
    }

    override fun prepareInterfaceClear(
        transaction: FragmentTransaction?,
        isPerformingBack: Boolean
    ) {
        // Reverses prepareInterfaceDisplay: the header is shown again, observers and the route
        // subscription are released, and the status bar and system UI flags are restored.
        mCoreInterface.headerContainer.visibility = View.VISIBLE
        mapStyleViewModel?.style?.removeObserver(styleObserver)
        navigationViewModel?.navigationGPSStatus?.removeObserver(statusObserver)
        routeDisposable?.dispose()
        routeDisposable = null
        (mCoreInterface as? Activity)?.let {
            ThemeUtil.colorStatusBar(it)
            exitImmersiveMode(it)
        }

        // The overlay is removed only if it is found and a transaction is supplied.
        findOverlayFragment()?.also { fragment ->
            transaction?.remove(fragment)
        }
    }

    private fun clearMapOverlays() {
        mCoreInterface.locationsMapManager?.let {
            it.clearMarkers()
            it.clearRoute()
        }
    }

    override fun prepareInterfaceDisplay(
        transaction: FragmentTransaction?,
        transverseData: TransverseDataHolder?
    ) {
        clearMapOverlays()
        mCoreInterface.headerContainer.visibility = View.GONE
        mCoreInterface.mapFragment.displayMapButtons(false)
        (mCoreInterface as? LifecycleOwner)?.let {
            mapStyleViewModel?.style?.observe(it, styleObserver)
            navigationViewModel?.navigationGPSStatus?.observe(it, statusObserver)
        }

        (mCoreInterface as? Activity)?.let {
            enterImmersiveMode(it)
        }

        UiInteractionInterceptor.enableUiInteraction()

        // The check stops a second overlay from being added when the page is displayed again while
        // the first one is still attached.
        if (null == findOverlayFragment()) {
            val overlayFragment = CalvevelGPSOverlayFragment.newInstance()
            transaction?.add(R.id.core_content_container, overlayFragment, OVERLAY_FRAGMENT_TAG)

        }
    }

    override fun prepareMapDisplay(mapFragment: MapFragment) {
        super.prepareMapDisplay(mapFragment)
        displayDefaultBackgroundPOI()
        // Saves the map state that prepareMapClear later restores.
        mapFragment.save()
    }

    override fun onLocationPermissionResult(resultCode: Int) {
    }

    override fun onMapReady(mapFragment: MapFragment?) {
    }

    override fun onVdeClick(calvevelVde: CalvevelVde) {
    }

    override fun onOrientationChanged() {
    }

    override fun onSearchPoiAroundClick(withMicrophone: Boolean) {
        // Searches only during a Route progress; Arrival, other states or a missing value do
        // nothing.
        navigationViewModel?.tripProgress?.value?.let { tripProgress ->
            when (tripProgress) {
                is TripProgress.Route -> searchAroundRoute(tripProgress.progress, null)
                else -> Unit
            }
        }
    }

    override fun onSearchCategoryAroundClick(categoriesMenuItem: CategoriesMenuItem) {
        navigationViewModel?.tripProgress?.value?.let { tripProgress ->
            when (tripProgress) {
                is TripProgress.Route -> searchAroundRoute(tripProgress.progress, categoriesMenuItem)
                else -> Unit
            }
        }
    }

    override fun handleBackPressed(): Boolean {
        return true
    }


    override fun shouldDisablePolylineAdditionalLayers(): Boolean {
        return false
    }

    private fun onNavigationStatusChanged(status: NavigationGPSStatus?) {
        // Only errors from the START request open the dialog; errors from other requests are
        // ignored.
        if (status is NavigationGPSStatus.Error && status.typeRequest == NavigationGPSStatus.TypeRequest.START) {
            showGpsDialog()
        }
    }

    private fun showGpsDialog() {
        if (dialogFragment == null) {
            dialogFragment = GPSDialogFragment.newInstance(GPSDialogFragment.NAVIGATION_GPS_ERRORS)
            dialogFragment?.let {
                it.listener = object : GPSDialogFragmentListener {
                    override fun onPositiveButtonClick() {
                        // After restarting, the field is cleared so that a later START error can
                        // show a fresh dialog.
                        coreInterface.restartGps(gpsRouteParams)
                        if (null != dialogFragment) {
                            dialogFragment?.dismiss()
                            dialogFragment = null
                        }
                    }

                    override fun onNegativeButtonClick() {
                        // Leaving GPS also dismisses the dialog and clears the field, in the same
                        // way as the positive button.
                        coreInterface.backFromGps()
                        if (null != dialogFragment) {
                            dialogFragment?.dismiss()
                            dialogFragment = null
                        }
                    }
                }

                it.show(mCoreInterface.supportFragmentManager, GPSDialogFragment::class.java.getName())
            }
        }
    }

    private fun searchAroundRoute(routeProgress: RouteProgress?, categoryWrapper : CategoriesMenuItem?) {
        mCoreInterface.mapFragment?.let { mapFragment ->
            val progress = routeProgress ?: return
            val ctx = mCoreInterface.contentContainer.context
            // Drops any earlier search, so only the latest request can open a menu.
            routeDisposable?.dispose()
            // Results are moved to the main thread because the menu touches the UI. Errors are
            // swallowed, so a failed preparation opens nothing.
            routeDisposable = GPSCategoryMenuHelper.prepareDataAsync(ctx, progress)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ gpsDataHolder ->
                    showPoiOnRouteMenu(mapFragment, categoryWrapper, gpsDataHolder)
                }, { _ -> })
        }
    }

    private fun showPoiOnRouteMenu(
        mapFragment: MapFragment,
        categoryWrapper: CategoriesMenuItem?,
        dataHolder: GPSDataHolder
    ) {
        // Destructures the holder into its first two components: the route polyline and its
        // drawing options.
        val (polyline, polylineOptions) = dataHolder
        val geoBounds = GeoBounds(polyline)
        // The zoom is computed to fit the polyline bounds, and MapData pairs it with those bounds
        // for the search or menu.
        val zoomLevel = mapFragment.getZoomFromBounds(geoBounds)
        val mapData = MapData(zoomLevel, geoBounds)
        val poiOnRouteDataHolder = PoiOnRouteDataHolder(polyline, geoBounds, gpsRouteParams)
        val calvevelPolyline = CalvevelPolyline.Builder(polylineOptions, geoBounds).withWhiteStrokeForSolid(true).build()
        poiOnRouteDataHolder.calvevelPolyline = calvevelPolyline
        // A category given from onSearchCategoryAroundClick runs a category search; without one,
        // the generic bubble menu opens.
        if (null != categoryWrapper) {
            mCoreInterface.searchCategoryFromGPS(mapData, CalvevelCategoryMenu(categoryWrapper, mapData), poiOnRouteDataHolder, false, false)
        } else {
            mCoreInterface.openBubbleMenuFromGPS(mapData, poiOnRouteDataHolder)
        }
        routeDisposable?.dispose()
    }

    private fun getRouteParamsFromBundle(bundle: Bundle): CalvevelGPSRouteParamsHolder? {
        return bundle.getParcelable(routeParamsKey)
    }

    private fun putRouteParamsInBundle(bundle: Bundle, gpsRouteParams: CalvevelGPSRouteParamsHolder) {
        bundle.putParcelable(routeParamsKey, gpsRouteParams)
    }

    /**
     * The safe cast yields null if the tag is missing or belongs to a fragment of another type.
     */
    private fun findOverlayFragment(): CalvevelGPSOverlayFragment? =
        mCoreInterface.supportFragmentManager.findFragmentByTag(OVERLAY_FRAGMENT_TAG) as? CalvevelGPSOverlayFragment
}
