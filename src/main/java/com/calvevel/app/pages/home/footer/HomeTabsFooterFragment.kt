/*
 * Hosts a tabbed pager inside an anchored bottom sheet on the home screen, keeps the sheet's
 * position in step with tab choice, orientation and back presses, and forwards actions from its
 * child menus to the host listener. Creation arguments, or saved state when present, supply the
 * starting tab, sheet state and options flag. onViewCreated builds the pager adapter and installs
 * the sheet callback, which relays slide and state changes outward. Display statistics for a tab
 * are held in pendingTabPosition until isDisplayed turns true, either on restore or through
 * notifyIsDisplayed. The tab listener is attached in onResume and removed in onPause, so tab
 * events are handled only while the fragment is resumed.
 */
package com.calvevel.app.pages.home.footer

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.tabs.TabLayout
import com.calvevel.app.R
import com.calvevel.app.common.CalvevelBasePageFragment
import com.calvevel.app.common.miscellaneous.CalvevelCategoryMenu
import com.calvevel.app.common.search.SearchHolder
import com.calvevel.app.map.MapData
import com.calvevel.app.pages.categoriesmenu.CategoriesMenuItem
import com.calvevel.app.pages.categoriesmenu.data.AppMenu
import com.calvevel.app.pages.categoriesmenu.data.AppMenuHelper
import com.calvevel.app.pages.home.footer.alerting.MyAlertingInfoFragmentListener
import com.calvevel.app.pages.home.footer.bubble.BubbleMenuFragmentListener
import com.calvevel.app.pages.home.footer.live.LiveMenuFragmentListener
import com.calvevel.app.pages.multipath.holder.ItineraryFormDataHolder
import com.calvevel.app.pages.poionroute.PoiOnRouteDataHolder
import com.calvevel.app.stats.StatsBuilder
import com.calvevel.app.tmp_gps.CalvevelGPSRouteParamsHolder
import com.calvevel.app.useraccount.AuthViewModel
import com.calvevel.app.useraccount.data.CalvevelFavoriteType
import com.calvevel.app.util.suggest.SuggestionOrigin
import com.calvevel.common.model.LatLng
import com.calvevel.utils.AnchorSheetBehavior
import com.calvevel.webservices.resource.json.Suggestion
import com.calvevel.webservices.resource.json.inventory.TransportModeStoreJson
import com.calvevel.webservices.resource.model.dao.CalvevelLocation
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathRoute
import com.calvevel.webservices.resource.model.dao.CalvevelVde
import com.calvevel.webservices.resource.utils.json.route.GPSRouteData

/**
 * Implements the child menu listener interfaces itself, so most overrides below only pass the call
 * on to mListener, which may be null and then drops it.
 */
class HomeTabsFooterFragment : CalvevelBasePageFragment<HomeTabsFooterFragmentListener>(HomeTabsFooterFragmentListener::class.java), HomeTabsFooterView, TabLayout.OnTabSelectedListener, MyAlertingInfoFragmentListener, BubbleMenuFragmentListener, LiveMenuFragmentListener {

    companion object {

        const val TAG = "HomeTabsFooterFragment"
        const val TAB_ARG_KEY = "${TAG}.Tab"
        const val OPTIONS_MODE_CHANGED_KEY = "${TAG}.hasOptionsModeChanged"
        const val IS_RESTORING_KEY = "${TAG}.isRestoring"

        /**
         * All three values go into the arguments bundle; a null selectTab makes onViewCreated send
         * a stat for the pager's current page instead of applying a tab and sheet state.
         */
        fun newInstance(selectTab: Tab?, hasOptionsChanged: Boolean, restoring: Boolean) =
            HomeTabsFooterFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(TAB_ARG_KEY, selectTab)
                    putBoolean(OPTIONS_MODE_CHANGED_KEY, hasOptionsChanged)
                    putBoolean(IS_RESTORING_KEY, restoring)
                }
            }

        /**
         * Passed to setAnchorOffset each time updateFooterHeight runs while the fragment is
         * visible.
         */
        const val ANCHOR_OFFSET_RATIO: Float = 0.55f
    }

    lateinit var viewPager: ViewPager
    lateinit var tabLayout: TabLayout
    lateinit var adapter: HomeTabsPagerAdapter
    lateinit var anchorSheetBehavior: AnchorSheetBehavior<View>

    /**
     * Stays false until the fragment is restored, has saved state, or notifyIsDisplayed is called;
     * while false, trackTabDisplay only records the position.
     */
    private var isDisplayed: Boolean = false
    /**
     * Holds the latest position seen while not displayed; it is cleared once a stat for that same
     * position has been sent.
     */
    private var pendingTabPosition: Int? = null

    private val presenter = HomeTabsFooterPresenter(this)

    /**
     * Reads getUpdateMapData, while onSearchRequested passes getMapData; these are two separate
     * listener calls.
     */
    override val mapData: MapData?
        get() = mListener?.getUpdateMapData()

    override fun onSearchRequested(item: CategoriesMenuItem) {
        presenter.onSearchRequested(item, mListener?.getMapData())
    }

    override fun openMyAlerting(homeToWork: Boolean) {
        mListener?.openMyAlerting(homeToWork)
    }

    override fun openPrepareAccountPreferences() {
        mListener?.openPrepareAccountPreferences()
    }

    override fun openPersonalizedPreferences() {
        mListener?.openPersonalizedPreferences()
    }

    override fun openMultiPathOptions() {
        mListener?.openMultiPathOptionsFromLiveMenu()
    }

    override fun openEditFavorite(type: CalvevelFavoriteType) {
        mListener?.openEditFavorite(type)
    }

    override fun hasAppMenu() = AppMenuHelper.hasAppMenu()

    /**
     * The spinner is shown before the request and dismissed after onMenuLoaded runs, whether or
     * not appMenu is null; the menu itself is not handed to the callback.
     */
    override fun loadAppMenu(onMenuLoaded: () -> Unit) {
        mListener?.showLoadingSpinner()
        AppMenuHelper.getMenu(object : AppMenuHelper.AppMenuListener {
            override fun result(appMenu: AppMenu?) {
                onMenuLoaded()
                mListener?.dismissLoadingSpinner()
            }
        })
    }

    override fun search(searchItem: CalvevelCategoryMenu) {
        mListener?.searchCategory(searchItem)
    }

    override fun launchGPS(type: CalvevelFavoriteType, address: String, route: CalvevelMultiPathRoute, myLoc: LatLng,
                           loc: CalvevelLocation, mode: TransportModeStoreJson?) {
        // Does nothing when the route carries no GPS route data, so the GPS screen is not opened
        // and no stat is updated.
        route.route?.gpsRouteData?.let { gpsRouteData: GPSRouteData ->
            val gpsRouteParamsHolder = CalvevelGPSRouteParamsHolder()
                .setArrival(loc.coordinate)
                .setDeparture(myLoc)
            // Prefers the provider from the route's query path and falls back to the chosen mode's
            // id; when both are absent the code is null.
            val transportCode = gpsRouteData.queryPath?.provider ?: mode?.id

            StatsBuilder()
                .setTransportGroupAndMode(route, transportCode)
                .updateStateParameters()

            mListener?.openGps(route.routeType, gpsRouteParamsHolder, gpsRouteData, true)
        }
    }

    override fun connectAccount(authViewModel: AuthViewModel) {
        mListener?.connectAccount(authViewModel)
    }

    override fun searchText(mapData: MapData?, search: String, origin: SuggestionOrigin, dataHolder: PoiOnRouteDataHolder?) {
        mListener?.searchText(mapData, search, origin, dataHolder)
    }

    override fun onBubbleHeaderFilterClicked(vde: CalvevelVde?) {
        mListener?.onBubbleHeaderFilterClicked(vde)
    }

    override fun onBubbleHeaderMicrophoneClicked(vde: CalvevelVde?) {
        mListener?.onBubbleHeaderMicrophoneClicked(vde)
    }

    override fun onVDEClicked(calvevelVde: CalvevelVde) {
        mListener?.onVDEClicked(calvevelVde)
    }

    /**
     * A zero nextAnim means no animation resource, so null is returned and neither footer callback
     * below fires for that transition.
     */
    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        if (nextAnim == 0) return null
        return AnimationUtils.loadAnimation(activity, nextAnim)?.apply {
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation?) {}

                override fun onAnimationStart(animation: Animation?) {
                    // When the user exits the fragment, then the listener gets notified
                    if (!enter) {
                        listener?.onFooterDismissed()
                    }
                }

                override fun onAnimationEnd(animation: Animation?) {
                    // When the user enters the fragment, then the listener gets notified
                    if (enter) {
                        listener?.onFooterReady()
                    }
                }
            })
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_home_tabs_footer, container, false)

        viewPager = view.findViewById(R.id.home_tabs_footer_viewpager)
        tabLayout = view.findViewById(R.id.home_tabs_toolbar)
        // The behaviour comes from the parent container rather than the inflated view, and is set
        // to half expanded before any saved or requested state is applied in onViewCreated.
        anchorSheetBehavior = AnchorSheetBehavior.from(container)
        anchorSheetBehavior.state = BottomSheetBehavior.STATE_HALF_EXPANDED
        return view
    }

    fun onLocationPermissionResultGranted() {
        adapter.onLocationPermissionResultGranted()
    }

    fun onLocationPermissionResultNotGranted() {
        adapter.onLocationPermissionResultNotGranted()
    }

    fun onOrientationChanged() {
        adapter.onOrientationChanged()
    }

    override fun onPause() {
        // Removing the listener here and adding it back in onResume keeps tab events from arriving
        // while paused.
        tabLayout.removeOnTabSelectedListener(this)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Reports the current sheet state on every resume so the host matches the sheet after
        // returning.
        mListener?.onFooterStateChanged(anchorSheetBehavior.state)
        tabLayout.addOnTabSelectedListener(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saves both the current page type and sheet state as one Tab; the options flag is always
        // copied from the creation arguments.
        outState.putParcelable(TAB_ARG_KEY, getCurrentTab())
        outState.putBoolean(OPTIONS_MODE_CHANGED_KEY, requireArguments().getBoolean(OPTIONS_MODE_CHANGED_KEY))
        super.onSaveInstanceState(outState)
    }

    fun onSignInSuccess(type: String?) {
        adapter.onSignInSuccess(type)
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
        // Treating a reselect as a select lets a tap on the current tab raise a collapsed sheet
        // and send its stat again.
        onTabSelected(tab)
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        // In landscape any tab tap fully expands the sheet; in portrait only a collapsed sheet is
        // raised to half expanded, and an expanded one stays as it is.
        if (mListener?.currentOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            anchorSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        } else if (anchorSheetBehavior.state == BottomSheetBehavior.STATE_COLLAPSED) {
            anchorSheetBehavior.state = BottomSheetBehavior.STATE_HALF_EXPANDED
        }
        // A null tab yields -1, which maps to no view id, so no stat is sent.
        trackTabDisplay(tab?.position ?: -1)
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    fun onUserConnected() {
        adapter.onUserConnected()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tabLayout.setupWithViewPager(viewPager)
        // Saved state takes precedence over arguments, so the flag survives recreation.
        val hasOptionsModeChanged = (savedInstanceState ?: requireArguments()).getBoolean(OPTIONS_MODE_CHANGED_KEY)
        adapter = HomeTabsPagerAdapter(view.context, childFragmentManager, hasOptionsModeChanged)
        viewPager.adapter = adapter
        // Setting the limit to the page count keeps every page's fragment alive instead of
        // recreating them on swipe.
        viewPager.offscreenPageLimit = adapter.count

        // A restored fragment is treated as already on screen, so stats are sent at once instead
        // of waiting for notifyIsDisplayed.
        if (savedInstanceState != null || requireArguments().getBoolean(IS_RESTORING_KEY)) {
            isDisplayed = true
        }

        val selectedTab = (savedInstanceState ?: requireArguments())
            .getParcelable<Tab>(TAB_ARG_KEY)
        if (selectedTab != null) {
            // selectTab sets both the sheet state and the page; its page change may also fire the
            // tab listener once it is attached.
            selectTab(selectedTab)
        } else {
            trackTabDisplay(viewPager.currentItem)
        }

        anchorSheetBehavior.setAnchorSheetCallback(object : AnchorSheetBehavior.AnchorSheetCallback {

            // Together with slidingUp this records the direction of the last slide: offsets 0.3
            // then 0.5 give slidingUp true, 0.5 then 0.4 give false.
            var lastSlideOffset = 0f
            var slidingUp: Boolean = false


            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                slidingUp = slideOffset > lastSlideOffset
                lastSlideOffset = slideOffset
                listener?.onFooterSliding(slideOffset)
            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // Drag steps are not reported; only settled or settling states go to the listener.
                if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                    return
                }

                // In landscape the half expanded state is skipped in the sliding direction
                if (mListener?.currentOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                    // In landscape an expanded state returns here without calling
                    // onFooterStateChanged.
                    if(newState == BottomSheetBehavior.STATE_EXPANDED) {
                        return
                    } else if(newState == BottomSheetBehavior.STATE_HALF_EXPANDED) {
                        // Pushes past the half expanded stop: an upward slide that lands half
                        // expanded becomes expanded, a downward one becomes collapsed, and that
                        // later state change is what gets reported.
                        anchorSheetBehavior.state = if (slidingUp) BottomSheetBehavior.STATE_EXPANDED else BottomSheetBehavior.STATE_COLLAPSED
                        return
                    }
                }

                mListener?.onFooterStateChanged(newState)
            }
        })
    }

    private fun trackTabDisplay(position: Int) {
        if (!isDisplayed) {
            pendingTabPosition = position
            return
        }
        // Only pages 0 to 2 have a stat id; any other position, including -1, sends nothing and
        // leaves the pending position in place.
        val viewId = when (position) {
            0 -> R.id.home_tab_live
            1 -> R.id.home_tab_alert
            2 -> R.id.home_tab_near_me
            else -> -1
        }
        if (viewId > 0) {
            StatsBuilder().sendDisplayStat(viewId)

            // Clears the pending position only when it matches the one just sent, so a different
            // pending page is kept.
            if (pendingTabPosition == position) {
                pendingTabPosition = null
            }
        }
    }

    fun updateFooterHeight() {
        // Skipped when the fragment is not visible, so neither the state nor the anchor offset
        // changes then.
        if (!isVisible) return
        if (mListener?.currentOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape has no half expanded stop, so a sheet left there, for example after
            // rotating, drops to collapsed.
            if (anchorSheetBehavior.state == BottomSheetBehavior.STATE_HALF_EXPANDED) {
                anchorSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            }
        }
        anchorSheetBehavior.setAnchorOffset(ANCHOR_OFFSET_RATIO)
    }

    fun getCurrentHeight(containerHeight: Int): Int =
        if (anchorSheetBehavior.state == BottomSheetBehavior.STATE_COLLAPSED) {
            anchorSheetBehavior.peekHeight
        }
        else {
            containerHeight - anchorSheetBehavior.anchorOffset
        }


    fun getCurrentTab(): Tab {
        val state: Int = anchorSheetBehavior.state
        // Half expanded, dragging, settling and any other state all map to STATE_ANCHOR.
        val index: Int = when (state) {
            BottomSheetBehavior.STATE_COLLAPSED -> Tab.STATE_COLLAPSED
            BottomSheetBehavior.STATE_EXPANDED -> Tab.STATE_EXPANDED
            BottomSheetBehavior.STATE_HIDDEN -> Tab.STATE_HIDDEN
            else -> Tab.STATE_ANCHOR
        }

        return Tab(adapter.getTabType(this.viewPager.currentItem), index)
    }

    fun notifyIsDisplayed() {
        // Sends the stat that was held back while the fragment was not yet displayed.
        isDisplayed = true
        pendingTabPosition?.let {
            trackTabDisplay(it)
        }
    }

    fun selectTab(tab: Tab) {
        // An unknown Tab state keeps the sheet where it is but still reports that state and
        // changes the page.
        val newState = when (tab.state) {
            Tab.STATE_COLLAPSED -> BottomSheetBehavior.STATE_COLLAPSED
            Tab.STATE_EXPANDED -> BottomSheetBehavior.STATE_EXPANDED
            Tab.STATE_HIDDEN -> BottomSheetBehavior.STATE_HIDDEN
            Tab.STATE_ANCHOR -> BottomSheetBehavior.STATE_HALF_EXPANDED
            else -> anchorSheetBehavior.state
        }
        anchorSheetBehavior.setState(newState, false)
        mListener?.onFooterStateChanged(newState)
        // The tab type's ordinal is used directly as the pager index.
        selectPage(tab.type.ordinal)
    }

    private fun selectPage(index: Int) {
        // With no adapter the bound is 0, so no page is selected.
        if (index < (this.viewPager.adapter?.count ?: 0)) {
            this.viewPager.setCurrentItem(index, true)
        }
    }

    fun onBackPressed() : Boolean {
        var hasConsumedEvent = false
        // The bottomSheet is opened, therefore set it back to half expanded
        if (anchorSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
            anchorSheetBehavior.state = BottomSheetBehavior.STATE_HALF_EXPANDED
            hasConsumedEvent = true
        }
        return hasConsumedEvent
    }

    override fun watchItinerary(type: CalvevelFavoriteType, address: String, myLoc: LatLng, loc: CalvevelLocation) {
        mListener?.openMultiPath(buildItineraryFormDataHolder(type, address, myLoc, loc))
    }

    /**
     * Builds a form that starts now in departure mode, from a "my location" suggestion with no
     * location object, to the favourite's label and address with its location, and with no
     * intermediate step.
     */
    private fun buildItineraryFormDataHolder(calvevelFavoriteType: CalvevelFavoriteType, address: String, myLocLL: LatLng, infosLoc: CalvevelLocation): ItineraryFormDataHolder {
        val forMultiPathFormDataHolder = ItineraryFormDataHolder()
        val myLocationDescription = getString(R.string.my_location)
        // HOME and WORK keep their own suggestion types; every other favourite type becomes
        // favoritesOther.
        val favoriteType : Suggestion.Type = when (calvevelFavoriteType) {
            CalvevelFavoriteType.HOME -> Suggestion.Type.favoritesHome
            CalvevelFavoriteType.WORK -> Suggestion.Type.favoritesWork
            else -> Suggestion.Type.favoritesOther
        }

        forMultiPathFormDataHolder.setDateNow()
        forMultiPathFormDataHolder.isDeparture = true

        val from = Suggestion(myLocationDescription, null, Suggestion.Type.myLocation)
        forMultiPathFormDataHolder.departureHolder = SearchHolder(
            from, null
        )

        val to = Suggestion(infosLoc.label, address, favoriteType)
        forMultiPathFormDataHolder.arrivalHolder = SearchHolder(
            to, infosLoc
        )
        forMultiPathFormDataHolder.stepHolder = null
        return forMultiPathFormDataHolder
    }
}
