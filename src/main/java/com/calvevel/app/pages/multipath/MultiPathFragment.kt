/*
 * Shows multipath route results in a RecyclerView that slides over a map, and keeps a background
 * view's top margin in step with the sheet state, list scroll and slider position. onCreate builds
 * a MultipathRequestManager and a MultiPathPresenter from the arguments or the saved state.
 * onCreateView binds the views, and onViewCreated attaches the adapter before the presenter starts
 * pushing wrappers through displayViews. Adapter clicks and presenter callbacks are either sent on
 * to the presenter or passed to the host listener, mListener, often with a stat sent first.
 * onResume and onPause create and release the map overlay helper and register and remove the sheet
 * callback as a pair.
 */
package com.calvevel.app.pages.multipath

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.annotation.VisibleForTesting
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.calvevel.app.R
import com.calvevel.app.common.CalvevelBasePageFragment
import com.calvevel.app.common.view.CalvevelConfigBannerHelper
import com.calvevel.app.pages.categoriesmenu.CategoriesMenuItem
import com.calvevel.app.pages.multipath.adapter.MultiPathRouteAdapterListener
import com.calvevel.app.pages.multipath.adapter.MultiPathRoutesAdapter
import com.calvevel.app.pages.multipath.helper.MultipathStatHelper
import com.calvevel.app.pages.multipath.holder.ItineraryFormDataHolder
import com.calvevel.app.pages.multipath.holder.ItineraryFormDataHolderInterface
import com.calvevel.app.pages.multipath.holder.MultiPathDataHolder
import com.calvevel.app.pages.multipath.holder.OrderType
import com.calvevel.app.pages.multipath.requests.ConnectivityAccessor
import com.calvevel.app.pages.multipath.requests.InventoryStoreJsonAccessor
import com.calvevel.app.pages.multipath.requests.MultiPathOptionUtilAccessor
import com.calvevel.app.pages.multipath.requests.MultipathRequestManager
import com.calvevel.app.pages.multipath.requests.SearchMyPositionAccessor
import com.calvevel.app.pages.multipath.wrapper.MultiPathObjectWrapper
import com.calvevel.app.pages.multipath.wrapper.MultiPathOptionalRouteWrapper
import com.calvevel.app.pages.multipath.wrapper.MultiPathOtherRouteWrapper
import com.calvevel.app.pages.multipath.wrapper.MultiPathProviderMoreTripsWrapper
import com.calvevel.app.pages.multipath.wrapper.MultiPathRouteWrapper
import com.calvevel.app.push.PushInAppManager
import com.calvevel.app.routes.CalvevelMultiPathRouteHolder
import com.calvevel.app.routes.MultiPathTransportGroupHolder
import com.calvevel.app.routes.RoutesDataHolder
import com.calvevel.app.stats.StatsBuilder
import com.calvevel.app.util.ListOverscrollHelper
import com.calvevel.app.util.ReducedMapsHelper
import com.calvevel.app.util.SpecialEventHelper
import com.calvevel.app.util.UiInteractionInterceptor
import com.calvevel.app.util.mapoverlay.MapOverlayBehavior
import com.calvevel.app.util.mapoverlay.MapOverlayHelper
import com.calvevel.app.util.mapoverlay.NestedRecyclerViewOverScrollDecorAdapter
import com.calvevel.app.view.helpers.ProgressDialogHelper
import com.calvevel.common.model.LatLng
import com.calvevel.calvevel_common_ui.CalvevelDialog
import com.calvevel.utils.CalvevelToast
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathRoute
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathTransportMode
import com.calvevel.webservices.resource.model.dao.CalvevelVde
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_COLLAPSED
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED

import java.util.Date

import kotlin.jvm.JvmStatic

import me.everything.android.ui.overscroll.VerticalOverScrollBounceEffectDecorator

class MultiPathFragment :
    CalvevelBasePageFragment<MultiPathFragmentListener>(MultiPathFragmentListener::class.java),
    MultiPathRouteAdapterListener,
    MultiPathView,
    MapOverlayHelper.MapOverlayGestureListener {

    /**
     * Set by newInstance's also block after construction, or read from saved state in onCreate.
     * onCreate creates an empty holder when it is still null. The same reference is given to the
     * request manager and written back in onSaveInstanceState.
     */
    private var dataHolder: MultiPathDataHolder? = null
    /**
     * Created in onCreateView, then dismissed and nulled in onDestroyView, so every use goes
     * through ?. and does nothing while no view exists.
     */
    private var progressDialogHelper: ProgressDialogHelper? = null

    // View members
    private lateinit var background: View
    private lateinit var recyclerView: RecyclerView
    private lateinit var recyclerViewLayoutManager: LinearLayoutManager
    private lateinit var routesAdapter: MultiPathRoutesAdapter
    /**
     * Created lazily by the first adjustBackgroundOpacity call. Later calls only push the new top
     * margin to it.
     */
    private var listOverscrollHelper: ListOverscrollHelper? = null
    private lateinit var coordinatorLayout: CoordinatorLayout
    private lateinit var mapOverlayBehavior: MapOverlayBehavior<View>
    /**
     * Replaced in onResume and released and nulled in onPause. adjustMapAndFooter creates one only
     * while it is null and the listener exposes a map fragment.
     */
    private var mapOverlayHelper: MapOverlayHelper? = null
    private lateinit var overScrollAdapter: NestedRecyclerViewOverScrollDecorAdapter
    /**
     * Registered in onResume and removed in onPause. While the sheet slides, the background margin
     * is recomputed and the slide offset is reported to the listener.
     */
    private val mapOverlayCallback = object : MapOverlayBehavior.MapOverlayCallback {
        override fun onSlide(bottomSheet: View, slideOffset: Float) {
            adjustBackgroundOpacity(true)
            mListener?.onResultsScroll(slideOffset)
        }

        override fun onStateChanged(bottomSheet: View, newState: Int) {
            // Start-edge overscroll, which drives the pull-to-refresh, is enabled only while the
            // sheet is collapsed.
            overScrollAdapter.startOverScrollEnabled = newState == STATE_COLLAPSED
            if (newState == STATE_EXPANDED) adjustBackgroundOpacity(true)
        }
    }
    private lateinit var headerView: View
    private lateinit var footerBackground: View
    private lateinit var specialEventContainer: View

    // logic members
    private lateinit var presenter: MultiPathPresenter

    /**
     * The no-argument Handler uses the looper of the thread that constructs the fragment. The
     * reload banner, the progress timeout and the orientation posts all share it, and
     * onDestroyView clears all of them.
     */
    private val handler = Handler()
    /**
     * Kept as a field so that removeCallbacks can match the exact instance that was posted.
     */
    private val reloadBannerRunnable = Runnable {
        showReloadBanner()
    }
    /**
     * Posted by startProgressDialogTimeout and removed by dismissProgressDialog, so the presenter
     * hears of a timeout only if the dialog was not dismissed first.
     */
    private val progressTimeoutRunnable = Runnable {
        presenter.onProgressDialogTimeout()
    }

    /**
     * Set only by prepareClear and never reset here. While it is true, route selection, the margin
     * animation and the error toasts are all skipped.
     */
    private var clearing = false

    /**
     * Target top margin of the background, in pixels. It is 0 when the sheet is expanded or the
     * list has scrolled past its first items, and the map height at start and after clearRoutes.
     */
    private var backgroundTopMargin = 0
    /**
     * True during animateBackgroundMarginForSelection, so that adjustBackgroundOpacity does not
     * overwrite the margin while frames are being applied.
     */
    private var animating = false
    private lateinit var requestManager: MultipathRequestManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Throws if the fragment has no context.
        val context = this.context!!
        // These two flags are read from the arguments only on a fresh start. After a restore they
        // stay false.
        var isItineraryOptionsUpdated = false
        var isTransportModeOptionsUpdated = false
        // Requires arguments to be set, as newInstance does. Otherwise this throws.
        arguments!!.run {
            val itineraryDataHolder: ItineraryFormDataHolder?
            if (savedInstanceState != null) {
                dataHolder = savedInstanceState.getParcelable(MULTIPATH_HOLDER_KEY)
                itineraryDataHolder = savedInstanceState.getParcelable(ITINERARY_HOLDER_KEY)
            } else {
                isItineraryOptionsUpdated = getBoolean(ITINERARY_OPTIONS_UPDATED_KEY)
                isTransportModeOptionsUpdated = getBoolean(TRANSPORT_MODE_OPTIONS_UPDATED_KEY)
                itineraryDataHolder = getParcelable(COMPLETE_SEARCH_KEY)
            }
            // Throws if neither the saved state nor the arguments held an itinerary holder.
            val completeSearchDataHolder = itineraryDataHolder!!

            if (dataHolder == null) {
                dataHolder = MultiPathDataHolder()
            }

            val optionUtilAccessor = MultiPathOptionUtilAccessor(context)
            val searchMyPositionAccessor = SearchMyPositionAccessor(context)
            val inventoryStoreJsonAccessor = InventoryStoreJsonAccessor(context)
            val connectivityAccessor = ConnectivityAccessor(context)

            requestManager = MultipathRequestManager(
                dataHolder!!,
                optionUtilAccessor,
                searchMyPositionAccessor,
                inventoryStoreJsonAccessor,
                connectivityAccessor
            )

            // The key holds an ordinal, or -1 for no order type. For example, 2 maps to
            // values()[2] and -1 maps to null. A missing key reads as 0, which is the first enum
            // value.
            val orderTypeInt = getInt(ORDER_TYPE_KEY)
            val orderType = if (orderTypeInt >= 0) OrderType.values()[orderTypeInt] else null
            // These values always come from the arguments, even after a restore, unlike the two
            // option flags above.
            val hasUserSelectedRoute = getBoolean(HAS_USER_SELECTED_ROUTE_KEY)
            val lastDisplayedReloadBannerTimeStamp = getLong(LAST_DISPLAYED_RELOAD_TIPS_KEY)
            val defaultTransportModeKey = getString(DEFAULT_TRANSPORT_MODE_KEY)
            val state = MultiPathStateHolder(
                isItineraryOptionsUpdated, hasUserSelectedRoute, isTransportModeOptionsUpdated,
                lastDisplayedReloadBannerTimeStamp, orderType, defaultTransportModeKey
            )
            // The presenter gets this fragment as its view and calls back through the
            // MultiPathView methods below.
            presenter = MultiPathPresenter(
                completeSearchDataHolder, this@MultiPathFragment,
                requestManager,
                RoutesDataHolder,
                state
            )
        }
    }

    /**
     * The header is inflated with the RecyclerView as its parent for layout params but is not
     * attached. The adapter receives it in setupRecyclerView.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_multipath, container, false)
        progressDialogHelper = ProgressDialogHelper.Builder().cancellableOnTouchOutside(false).build(inflater.context)
        background = view.findViewById(R.id.fragment_multipath_background)
        recyclerView = view.findViewById(R.id.multipath_recycler_view)
        specialEventContainer = view.findViewById(R.id.multipath_special_event_container)
        footerBackground = view.findViewById(R.id.fragment_multipath_footer_background)
        recyclerViewLayoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.layoutManager = recyclerViewLayoutManager
        headerView = inflater.inflate(R.layout.item_multipath_map, recyclerView, false)
        // Must run after recyclerView is assigned, because getMapHeight reads
        // recyclerView.context. The margin starts at the map height.
        backgroundTopMargin = getMapHeight()
        coordinatorLayout = view.findViewById(R.id.multipath_coordinator_layout)
        // The sheet behavior is read from the RecyclerView. The sheet callbacks, the scroll
        // listener and the margin computation all check its state.
        mapOverlayBehavior = MapOverlayBehavior.from(recyclerView)
        overScrollAdapter = NestedRecyclerViewOverScrollDecorAdapter(recyclerView)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter must exist before the presenter's onViewCreated, which can lead to
        // displayViews writing into routesAdapter.
        setupRecyclerView(headerView)
        presenter.onViewCreated()
        SpecialEventHelper.initMultiPath(specialEventContainer, mapOverlayBehavior)
    }

    private fun setupRecyclerView(headerView: View) {
        routesAdapter = MultiPathRoutesAdapter(presenter.itineraryDataHolder, headerView, this)
        recyclerView.adapter = routesAdapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // While the sheet is not collapsed, positions 0 to 2 keep the margin tied to the
                // slider. For example, a first visible position of 2 triggers a recompute, while 3
                // sets the margin to 0. Only the field changes here, and the next
                // adjustBackgroundOpacity applies it.
                if (mapOverlayBehavior.state != STATE_COLLAPSED) {
                    if (recyclerViewLayoutManager.findFirstVisibleItemPosition() < MAX_VISIBLE_ITEMS) {
                        updateBackgroundTopMargin()
                    } else {
                        backgroundTopMargin = 0
                    }
                }
            }
        })
    }

    override fun onDestroyView() {
        // Removing every pending callback and message means the reload banner and the progress
        // timeout cannot run against a destroyed view.
        routesAdapter.release()
        handler.removeCallbacksAndMessages(null)
        progressDialogHelper?.dismiss()
        progressDialogHelper = null
        super.onDestroyView()
    }

    /**
     * The margin recompute is posted, so it runs after the work already queued on the handler,
     * once the adapter has handled the rotation.
     */
    fun onOrientationChanged() {
        routesAdapter.onOrientationChanged()
        handler.post {
            adjustBackgroundOpacity(true)
        }
    }

    /**
     * Recomputes the margin when asked to, then writes it to the background's layout params unless
     * an animation owns them. The same value is also given to the overscroll helper.
     */
    override fun adjustBackgroundOpacity(computeMapBottom: Boolean) {
        if (computeMapBottom) updateBackgroundTopMargin()
        val topMargin = backgroundTopMargin

        // Only update background margin if not being animated
        if (!animating) {
            val params = background.layoutParams as ViewGroup.MarginLayoutParams
            params.topMargin = topMargin
            background.layoutParams = params
        }

        if (listOverscrollHelper == null) {
            val overscrollDecor = VerticalOverScrollBounceEffectDecorator(overScrollAdapter)
            val listener = object : ListOverscrollHelper.PullToRefreshListener {
                // Holds the presenter's answer when the refresh becomes ready, so that the cancel
                // callback can pass it back.
                var isAllowed = false
                override fun onOverScrollUpdate() {
                    // Each overscroll step re-enters this method with a recompute, so the
                    // background follows the pull.
                    adjustBackgroundOpacity(true)
                }

                override fun onReadyToRefresh() {
                    isAllowed = presenter.onReadyToRefresh()
                }

                override fun onRefreshCancelled() {
                    presenter.onRefreshCancelled(isAllowed)
                }

                override fun onRefreshConfirmed() {
                    presenter.onRefreshConfirmed()
                }
            }
            listOverscrollHelper = ListOverscrollHelper(overscrollDecor, footerBackground, listener, background)
        } else {
            // Skipped on the first call, because the helper was just built with the background
            // view.
            listOverscrollHelper?.updateMarginTop(background, topMargin)
        }
    }

    /**
     * Computes the background top margin from the bottom sheet state and the slider position
     */
    private fun updateBackgroundTopMargin() {
        // Example: an expanded sheet gives 0. Two or fewer adapter items give the map height.
        // Otherwise the RecyclerView top plus the slider bottom is used, so 100 + 400 gives 500,
        // or just 100 when there is no slider view.
        backgroundTopMargin = when {
            mapOverlayBehavior.state == STATE_EXPANDED -> 0
            routesAdapter.itemCount <= 2 -> getMapHeight()
            else -> (recyclerView.top + (routesAdapter.sliderView?.bottom ?: 0))
        }
    }

    /**
     * Adjusts the footer peek height and the size of the map.
     */
    fun adjustMapAndFooter() {
        // Does nothing while the fragment is not visible. This also ends the retry loop below.
        if (!isVisible) return
        val parentHeight = coordinatorLayout.measuredHeight
        // Retries every 50 ms until the coordinator has a measured height.
        if (parentHeight == 0) {
            // View hasn't been measured yet
            coordinatorLayout.postDelayed({ adjustMapAndFooter() }, PARENT_MEASUREMENT_DELAY_MS)
            return
        }

        val mapHeight = getMapHeight()
        // Example: a parent of 1800 px and a map of 600 px give 1200 px, and the shadow height is
        // then added to form the peek height.
        val headerHeight = parentHeight - mapHeight
        // also add drop shadow height
        mapOverlayBehavior.setPeekHeight(headerHeight +
                headerView.resources.getDimensionPixelSize(R.dimen.map_footer_shadow_height))
        // An existing helper only receives the new map height. Otherwise one is created only if
        // the listener has a map fragment, and if neither applies there is no helper.
        mapOverlayHelper?.apply { this.mapHeight = mapHeight.toFloat() } ?: mListener?.mapFragment?.let {
            mapOverlayHelper = MapOverlayHelper(
                coordinatorLayout, it,
                mapHeight.toFloat(), this,
                mListener?.isInFullScreen ?: false
            )
        }
        // A recompute is requested only when the current margin differs from the map height. When
        // they are equal, the map-height margin is applied as it stands.
        adjustBackgroundOpacity(backgroundTopMargin != mapHeight)
        // Trigger map resize
        mListener?.onMapPlaceHolderResized()
    }

    /**
     * Animate the top margin of the background for selection details to show
     */
    override fun animateBackgroundMarginForSelection() {
        // The cast requires the background's parent to supply RelativeLayout.LayoutParams.
        // Otherwise it throws.
        if (clearing) return
        animating = true
        val params = background.layoutParams as RelativeLayout.LayoutParams
        val initTopMargin = params.topMargin
        val animation: Animation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                // The target is read on every frame, so changes made during the animation are
                // followed. Example: a start of 600, a target of 0 and an interpolated time of 0.5
                // give 300.
                params.topMargin = (initTopMargin + (backgroundTopMargin - initTopMargin) * interpolatedTime).toInt()
                background.layoutParams = params
            }
        }
        // The margin moves over 300 ms, after a 200 ms start delay.
        animation.duration = BACKGROUND_ANIMATION_TIME
        animation.startOffset = BACKGROUND_ANIMATION_OFFSET
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                // Ensure background is at correct location
                if (isAdded && params.topMargin != backgroundTopMargin) {
                    params.topMargin = backgroundTopMargin
                    background.layoutParams = params
                }
                animating = false
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        background.startAnimation(animation)
    }

    fun getListOrderType(): OrderType {
        return presenter.orderType
    }

    override fun displayViews(wrappers: List<MultiPathObjectWrapper>) {
        // After the adapter list is replaced, the margin recompute is posted so that it runs once
        // the RecyclerView has had a chance to lay out the new items.
        routesAdapter.displayedList = wrappers
        recyclerView.post { adjustBackgroundOpacity(true) }
    }

    fun getSelectedRouteHolder(): CalvevelMultiPathRouteHolder? = presenter.selectedRoute
    /**
     * Map polyline taps reach the same selection path as list taps, with fromPolyline set to true.
     */
    fun onPolylineSelected(item: CalvevelMultiPathRoute) {
        selectRouteOnMap(item, true)
    }

    override fun onSliderClick(type: OrderType, itemGroup: MultiPathTransportGroupHolder?) {
        // Without a listener, no stat is sent and the presenter is not told of the click.
        mListener?.let {
            // Group clicks report the group's id. Duration, price and low emission clicks report
            // the type's value. Any other type sends no stat but still reaches the presenter.
            if (type == OrderType.GROUP && itemGroup != null) {
                itemGroup.multiPathTransportModeGroup.apply {
                    StatsBuilder()
                        .setSliderMode(id)
                        .sendClickStat(R.id.slider_mode)
                }
            } else if (type == OrderType.DURATION || type == OrderType.PRICE || type == OrderType.LOW_EMISSION) {
                StatsBuilder()
                    .setSliderMode(type.value)
                    .sendClickStat(R.id.slider_mode)
            }
            presenter.onSliderClick(type, itemGroup)
        }
    }

    override fun onOptionalRouteItemClicked(optionalRouteWrapper: MultiPathOptionalRouteWrapper) {
        MultipathStatHelper.sendOptionalModeSelectedStat(
            optionalRouteWrapper,
            requestManager.multiPathSessionId,
            requestManager.getIndexOfGroup(optionalRouteWrapper.transportGroupHolder)
        )
        selectOptionalGroup(optionalRouteWrapper.transportGroupHolder, false)
    }

    override fun onOtherRouteSelected(otherRouteWrapper: MultiPathOtherRouteWrapper) {
        // Uses the provider's first route, so the provider must have at least one route.
        val route = otherRouteWrapper.provider.routes[0].calvevelMultiPathRoute
        MultipathStatHelper.sendOtherRouteClickStat(otherRouteWrapper, requestManager.multiPathSessionId)
        selectRoute(route)
    }

    override fun resetListScroll() {
        recyclerView.scrollToPosition(0)
    }

    @VisibleForTesting
    fun getRecommendedRouteGroups(): List<MultiPathTransportGroupHolder>? = presenter.recommendedRouteGroups

    @VisibleForTesting
    fun getAllRouteGroups(): List<MultiPathTransportGroupHolder>? = presenter.allRouteGroups

    fun getDataHolder(): MultiPathDataHolder = requestManager.dataHolder

    override fun onGpsClicked(route: MultiPathRouteWrapper) {
        MultipathStatHelper.sendGPSClickStat(route, requestManager.multiPathSessionId)
        mListener?.startGps(route.routeHolder, true)
    }

    override fun onRouteRequestStart(transportMode: CalvevelMultiPathTransportMode?, url: String) {
        mListener?.onRoutesRequestStart(transportMode, url)
    }

    override fun onRouteRequestEnd(transportMode: CalvevelMultiPathTransportMode?, url: String, responseCode: Int, body: String) {
        mListener?.onRouteRequestEnd(transportMode, url, responseCode, body)
    }

    override fun onBlaBlaCarDriverClicked() {
        presenter.onBlaBlaCarDriverClicked()
    }

    override fun updateItinerary(itineraryDataHolder: ItineraryFormDataHolderInterface) {
        routesAdapter.updateItinerary(itineraryDataHolder)
    }

    override fun onVdeClick(calvevelVde: CalvevelVde) {
        mListener?.onVDEClicked(calvevelVde)
    }

    override fun onRouteDetailsClicked(routeHolder: MultiPathRouteWrapper) {
        MultipathStatHelper.sendRouteDetailsClickStat(routeHolder, requestManager.multiPathSessionId)
        presenter.onRouteDetailsClicked(routeHolder.routeHolder)
    }

    override fun openBlaBlaCarLink() {
        mListener?.onOpenBlaBlaCarDriverLink()
        StatsBuilder().sendClickStat(R.id.blablacar_driver_block)
    }

    override fun onRouteItemClicked(routeWrapper: MultiPathRouteWrapper) {
        // Compares by identity, so tapping the already selected holder does nothing. The stat is
        // sent only while a listener is attached.
        if (getSelectedRouteHolder() !== routeWrapper.routeHolder) {
            mListener?.let {
                MultipathStatHelper.sendItemSelectedStat(routeWrapper, requestManager.multiPathSessionId, requestManager.getIndexOfGroup(routeWrapper.routeHolder))
            }
            selectRoute(routeWrapper.routeHolder.calvevelMultiPathRoute)
        }
    }

    override fun onCalendarClicked(moreTripsWrapper: MultiPathProviderMoreTripsWrapper) {
        presenter.onCalendarClicked(moreTripsWrapper)
    }

    override fun onMoreTripsClicked(moreTripsWrapper: MultiPathProviderMoreTripsWrapper) {
        // The link is opened before the two stats are sent.
        openRouteLink(moreTripsWrapper.moreTripsDeepLink, moreTripsWrapper.moreTripsLink)
        MultipathStatHelper.sendMoreTripsClickTag(moreTripsWrapper)
        MultipathStatHelper.sendMoreTripsClickStat(moreTripsWrapper, requestManager.multiPathSessionId)
    }

    override fun onPartnerLinkClicked(routeWrapper: MultiPathRouteWrapper) {
        MultipathStatHelper.sendPartnerLinkClickStat(routeWrapper, requestManager.multiPathSessionId)
        val route = routeWrapper.route
        openRouteLink(route.deepLinkUrl, route.webLinkUrl)
    }

    fun onOptionsChanged(transportModeOptionsChanged: Boolean) {
        presenter.onOptionsChanged(transportModeOptionsChanged)
    }

    override fun onTransportRequestEnd(url: String, responseCode: Int, body: String) {
        mListener?.onTransportRequestEnd(url, responseCode, body)
    }

    override fun onSearchTransportsStarted(url: String) {
        mListener?.onSearchTransportsStarted(url)
    }

    override fun sendMultiPathResultStat() {
        routesAdapter.sendMultiPathResultStat(requestManager)
    }

    override fun sendSelectRouteStat(selectedByUser: Boolean, modeId: String?) {
        mListener?.let {
            MultipathStatHelper.sendSelectRouteStat(
                recyclerView.context,
                presenter.itineraryDataHolder,
                getSelectedRouteHolder(),
                it.haveOptionsChanged(),
                modeId,
                selectedByUser
            )
        }
    }

    override fun setInAppContextView() {
        PushInAppManager.getInstance(recyclerView.context).setContextView("RouteSummaryAndroid")
    }

    override fun onMentionClicked() {
        mListener?.onOptionsClicked()
    }

    override fun onInfoClicked() {
        mListener?.onInfoClicked()
    }

    override fun onClickCalvevelConfigBanner(url: String, title: String) {
        activity?.let { CalvevelConfigBannerHelper.openIntent(it, url, title) }
    }

    fun getLastDisplayedReloadTips(): Long = presenter.lastDisplayedReloadBannerTimeStamp
    override fun onHelpClicked() {
        mListener?.onHelpClicked()
    }

    override fun onOpinionClicked() {
        mListener?.onOpinionClicked()
    }

    override fun onRefreshRequested() {
        // Taps are ignored while UI interaction is disabled, and then no stat is sent either.
        if (!UiInteractionInterceptor.isUiInteractionEnabled()) return
        StatsBuilder().sendClickStat(R.id.multipath_refresh)
        presenter.onRefresh()
    }

    fun onItineraryValidated(itineraryDataHolder: ItineraryFormDataHolder) {
        presenter.onItineraryValidated(itineraryDataHolder)
    }

    override fun showReloadBannerDelayed(delay: Long) {
        // Removing before posting keeps at most one banner post pending, and the delay restarts on
        // each call.
        handler.removeCallbacks(reloadBannerRunnable)
        handler.postDelayed(reloadBannerRunnable, delay)
    }

    override fun showReloadBanner() {
        // When the presenter reports the banner as shown, any pending delayed post is cancelled.
        // Otherwise that post stays queued.
        if (presenter.showReloadBanner()) {
            handler.removeCallbacks(reloadBannerRunnable)
        }
    }

    override fun onReloadBannerDisplayed() {
        adjustBackgroundOpacity(true)
    }

    override fun refreshReloadBanner() {
        routesAdapter.refreshReloadBanner()
    }

    override fun displayCalendar(departure: LatLng, arrival: LatLng, date: Date?) {
        mListener?.displayCalendar(departure, arrival, date)
    }

    override fun displayRoadBook(routeHolder: CalvevelMultiPathRouteHolder) {
        mListener?.displayRoadBook(routeHolder)
    }

    override fun displayRoadBookError(noConnection: Boolean) {
        // A missing connection and a road book load failure show different messages.
        val message = if (noConnection) {
            R.string.error_no_network_enabled
        } else {
            R.string.error_roadbook_loading
        }
        CalvevelToast.makeText(recyclerView.context, message, Toast.LENGTH_LONG).show()
    }

    /**
     * Valid only after onCreateView, because it reads recyclerView.
     */
    fun getMapHeight(): Int = ReducedMapsHelper.getReducedMapSize(recyclerView.context)
    override fun displayConnectionError() {
        // Error toasts are suppressed once clearing has started.
        if (!clearing) {
            CalvevelToast.makeText(recyclerView.context, R.string.error_no_network_enabled, Toast.LENGTH_LONG).show()
        }
    }

    override fun displayTransportError() {
        if (!clearing) {
            CalvevelToast.makeText(recyclerView.context, R.string.routeerror, Toast.LENGTH_LONG).show()
        }
    }

    override fun showProgressDialogWithListener(cancelListener: () -> Unit) {
        progressDialogHelper?.show { cancelListener() }
    }

    override fun showProgressDialog(finishOnCancel: Boolean) {
        // With finishOnCancel, cancelling the dialog makes the listener perform back. Otherwise
        // the dialog is shown with no cancel action.
        if (finishOnCancel) progressDialogHelper?.show { mListener?.performBack() }
        else progressDialogHelper?.show()
    }

    override fun startProgressDialogTimeout(timeout: Long) {
        // Each call posts another copy. dismissProgressDialog removes every pending copy at once.
        handler.postDelayed(progressTimeoutRunnable, timeout)
    }

    override fun dismissProgressDialog() {
        progressDialogHelper?.dismiss()
        handler.removeCallbacks(progressTimeoutRunnable)
    }

    override fun clearRouteFromMap() {
        mListener?.clearRoute()
    }

    fun prepareClear() {
        // The flag is set before presenter.clear so that any callbacks during the clear already
        // see it.
        clearing = true
        presenter.clear()
    }

    override fun clearRoutes() {
        // The margin is set to the map height and the sheet is collapsed before
        // adjustMapAndFooter. That call then passes false, because the margin equals the map
        // height, and applies it without a recompute.
        backgroundTopMargin = getMapHeight()
        mapOverlayBehavior.state = STATE_COLLAPSED
        presenter.clearRoutes()
        adjustMapAndFooter()
        mListener?.onRoutesReset()
        // A banner scheduled for the routes that were just cleared will not show.
        handler.removeCallbacks(reloadBannerRunnable)
    }

    override fun onRoutesReset() {
        mListener?.onRoutesReset()
    }


    override fun onFullScreenRequested() {
        mListener?.onFullScreenRequested()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // These two entries are what onCreate reads back when savedInstanceState is not null.
        outState.putParcelable(ITINERARY_HOLDER_KEY, presenter.itineraryDataHolder)
        outState.putParcelable(MULTIPATH_HOLDER_KEY, dataHolder)
    }

    override fun onResume() {
        super.onResume()
        StatsBuilder()
            .setIsFullScreen(false)
            .updateStateParameters()
        presenter.onResume()
        val gestureListener = this@MultiPathFragment
        mListener?.mapFragment?.let {
            // Any helper left over is released before being replaced. The new one sets
            // isClickOverride, which the helper built in adjustMapAndFooter does not.
            mapOverlayHelper?.release()
            mapOverlayHelper = MapOverlayHelper(
                coordinatorLayout, it, getMapHeight().toFloat(),
                gestureListener, mListener?.isInFullScreen ?: false
            ).also {
                helper -> helper.isClickOverride = true
            }
        }
        mapOverlayBehavior.addMapOverlayCallback(mapOverlayCallback)

        // The listener hears that the page is ready only after the presenter resumed and the
        // overlay was wired.
        mListener?.onMultiPathReady()
    }

    override fun onPause() {
        // Mirrors onResume: the presenter pauses, the helper is released and nulled, and the sheet
        // callback is removed.
        presenter.onPause()
        mapOverlayHelper?.release()
        mapOverlayHelper = null
        mapOverlayBehavior.removeMapOverlayCallback(mapOverlayCallback)
        super.onPause()
    }

    override fun displayRoadBookExpired() {
        CalvevelDialog.CalvevelDialogBuilder(recyclerView.context)
            .title(R.string.roadbook_expire_title)
            .message(R.string.roadbook_expire_message)
            .positiveButton(R.string.roadbook_expire_reload)
            .negativeButtonWithCancel()
            .onClickListener(object : CalvevelDialog.DialogYesNoListener {
                override fun onPositiveButtonClick() {
                    // Reloads the routes with false, which is the only action this dialog offers.
                    // The negative button does nothing.
                    presenter.reloadRoutesWithUpdatedPosition(false)
                }

                override fun onNegativeButtonClick() {}
            })
            .build().show()
    }

    override fun displayOpaqueBackground() {
        background.setBackgroundResource(R.color.cui_grey_6_2)
    }

    override fun searchCategoryAround(categoriesMenuItem: CategoriesMenuItem) {
        mListener?.searchCategoryAround(categoriesMenuItem)
    }

    override fun searchPoiAroundClicked(withMicrophone: Boolean) {
        mListener?.searchPoiAroundClicked(withMicrophone)
    }

    override fun onDebugMenu() {
        mListener?.onDebugMenu()
    }

    override fun onDebugDataXYClicked() {
        mListener?.onDebugDataXYClicked()
    }

    override fun initializeRouteOnMap() {
        mListener?.initializeRouteOnMap()
    }

    override fun onErrorItemSelected(errorGroup: MultiPathTransportGroupHolder) {
    }

    override fun onFooterReady() {
    }

    fun hasUserSelectedRoute(): Boolean = presenter.hasUserSelectedRoute

    fun hideSpecialEvent() {
        specialEventContainer.visibility = View.GONE
    }

    fun forceMultiPathResultPageStat() {
        MultipathStatHelper.forceMultiPathResultPageStat()
    }

    /////////////////// Selection functions ///////////////////

    private fun selectRoute(route: CalvevelMultiPathRoute) {
        // List taps use the same path as polyline taps, with fromPolyline set to false.
        selectRouteOnMap(route, false)
    }

    private fun selectRouteOnMap(route: CalvevelMultiPathRoute, fromPolyline: Boolean) {
        // Ignored while clearing. The map and footer are readjusted only when a listener exists
        // and is not full screen.
        if (clearing) return
        presenter.onItemOrPolylineSelected(route, fromPolyline)
        mListener?.let {
            if (!it.isInFullScreen) {
                adjustMapAndFooter()
            }
        }
    }

    /** Opens the deep link, or the web link if it fails, and shows an error when neither opens */
    private fun openRouteLink(deepLinkUrl: String?, webLinkUrl: String?) {
        // With no listener attached, nothing happens, not even the toast. The && operator means
        // the web link is tried only after openUrl returns false for the deep link.
        mListener?.let {
            if (!it.openUrl(deepLinkUrl) && !it.openUrl(webLinkUrl)) {
                CalvevelToast.makeText(recyclerView.context, R.string.multipath_route_deep_link_error, Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun selectOptionalGroup(holder: MultiPathTransportGroupHolder, userClick: Boolean) {
        // Ignored while clearing. This fragment always passes userClick as false.
        if (clearing) return
        presenter.onOptionalItemSelected(holder, userClick)
    }

    fun updateFullScreen(fullScreen: Boolean) {
        // Has no effect while no overlay helper exists, for example between onPause and onResume.
        mapOverlayHelper?.setFullScreen(fullScreen)
    }

    override fun shareApp(context: Context) {
        mListener?.shareApp(context)
    }

    override fun shareAppWithFacebook(context: Context) {
        mListener?.shareAppWithFacebook(context)
    }

    override fun shareAppWithTwitter(context: Context) {
        mListener?.shareAppWithTwitter(context)
    }

    override fun updateMap(
        selectedRoute: CalvevelMultiPathRouteHolder?, itineraryModified: Boolean, animatePolyline: Boolean, alternativeRoute: Boolean) {
        mListener?.updateMap(selectedRoute, itineraryModified, animatePolyline, alternativeRoute)
    }

    companion object {
        /**
         * Keys shared by the arguments Bundle built in newInstance and the saved state Bundle.
         */
        const val COMPLETE_SEARCH_KEY = "MultiPathFragment.CompleteSearch"
        const val ITINERARY_OPTIONS_UPDATED_KEY = "MultiPathFragment.ItineraryOptionsUpdated"
        const val TRANSPORT_MODE_OPTIONS_UPDATED_KEY = "MultiPathFragment.TransportModeOptionsUpdated"
        const val HAS_USER_SELECTED_ROUTE_KEY = "MultiPathFragment.HasUserSelectedRoute"
        const val LAST_DISPLAYED_RELOAD_TIPS_KEY = "MultiPathFragment.LastDisplayedReloadTips"
        const val ORDER_TYPE_KEY = "MultiPathFragment.OrderType"
        const val DEFAULT_TRANSPORT_MODE_KEY = "MultiPathFragment.DefaultTransportMode"
        const val ITINERARY_HOLDER_KEY = "MultiPathFragment.Itinerary.Holder"
        const val MULTIPATH_HOLDER_KEY = "MultiPathFragment.MultiPath.Holder"
        const val TAG = "MultiPathFragment"
        /**
         * Retry delay used by adjustMapAndFooter while the coordinator is unmeasured.
         */
        private const val PARENT_MEASUREMENT_DELAY_MS = 50L
        /**
         * First visible positions below this value keep the background tied to the slider while
         * scrolling.
         */
        private const val MAX_VISIBLE_ITEMS = 3
        private const val BACKGROUND_ANIMATION_TIME = 300L
        private const val BACKGROUND_ANIMATION_OFFSET = 200L

        /**
         * Builds the fragment with every value stored in the arguments, except dataHolder, which
         * is set as a field. On recreation, that field is filled only from saved state.
         */
        @JvmStatic
        fun newInstance(
            holder: ItineraryFormDataHolder,
            itineraryOptionsUpdated: Boolean,
            transportModeOptionsUpdated: Boolean,
            dataHolder: MultiPathDataHolder?,
            hasUserSelectedRoute: Boolean,
            lastDisplayedReloadTips: Long,
            orderType: OrderType?,
            defaultTransportMode: String?
        ): MultiPathFragment =
            MultiPathFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(COMPLETE_SEARCH_KEY, holder)
                    putBoolean(ITINERARY_OPTIONS_UPDATED_KEY, itineraryOptionsUpdated)
                    putBoolean(TRANSPORT_MODE_OPTIONS_UPDATED_KEY, transportModeOptionsUpdated)
                    putBoolean(HAS_USER_SELECTED_ROUTE_KEY, hasUserSelectedRoute)
                    putLong(LAST_DISPLAYED_RELOAD_TIPS_KEY, lastDisplayedReloadTips)
                    // A null order type is stored as -1, which onCreate maps back to null.
                    putInt(ORDER_TYPE_KEY, orderType?.ordinal ?: -1)
                    putString(DEFAULT_TRANSPORT_MODE_KEY, defaultTransportMode)
                }
            }.also {
                it.dataHolder = dataHolder
            }
    }
}
