/*
 * Builds the ordered list of wrapper items that the multi-path results page shows, and rebuilds it
 * from scratch on each getMultiPathWrappers call. A build runs init, which adds the header and the
 * reload banner, and then adds the modes slider. Next it either prepares group mode through the
 * helper or adds the sorted route rows. It then walks the transport groups to fill the slider and
 * add group, optional or error rows, and ends with the footer section. The list, the reload banner
 * wrapper and the saved sort selection carry over between builds, while the order type and the
 * user's route choice are read live from the state holder.
 */
package com.calvevel.app.pages.multipath.delegates

import androidx.annotation.VisibleForTesting
import com.calvevel.app.pages.multipath.MultiPathStateHolder
import com.calvevel.app.pages.multipath.holder.ItineraryFormDataHolder
import com.calvevel.app.pages.multipath.holder.MultiPathTypeSortHolder
import com.calvevel.app.pages.multipath.holder.OrderType
import com.calvevel.app.pages.multipath.requests.MultiPathRequestManagerInterface
import com.calvevel.app.pages.multipath.wrapper.MultiPathBannerWrapper
import com.calvevel.app.pages.multipath.wrapper.MultiPathBlablacarDriverWrapper
import com.calvevel.app.pages.multipath.wrapper.MultiPathFooterWrapper
import com.calvevel.app.pages.multipath.wrapper.MultiPathHeaderWrapper
import com.calvevel.app.pages.multipath.wrapper.MultiPathCalvevelConfigBannerWrapper
import com.calvevel.app.pages.multipath.wrapper.MultiPathMentionInfoWrapper
import com.calvevel.app.pages.multipath.wrapper.MultiPathModesSliderWrapper
import com.calvevel.app.pages.multipath.wrapper.MultiPathObjectWrapper
import com.calvevel.app.pages.multipath.wrapper.MultiPathOptionalRouteWrapper
import com.calvevel.app.pages.multipath.wrapper.MultiPathProviderMoreTripsWrapper
import com.calvevel.app.pages.multipath.wrapper.MultiPathReloadRoutesBannerWrapper
import com.calvevel.app.pages.multipath.wrapper.MultiPathRouteErrorWrapper
import com.calvevel.app.pages.multipath.wrapper.MultiPathRouteWrapper
import com.calvevel.app.pages.multipath.wrapper.MultiPathSearchPoiWrapper
import com.calvevel.app.pages.multipath.wrapper.slider.MultiPathObjectSliderTypeSortWrapper
import com.calvevel.app.routes.CalvevelMultiPathProviderHolder
import com.calvevel.app.routes.CalvevelMultiPathRouteHolder
import com.calvevel.app.routes.MultiPathTransportGroupHolder
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathRoute
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Keeps its list between calls; stateHolder supplies the order type and the user's route choice,
 * and requestManager is asked only whether all routes have loaded.
 */
class MultiPathListBuilderDelegate(
    @VisibleForTesting
    val stateHolder: MultiPathStateHolder,
    @VisibleForTesting
    val requestManager: MultiPathRequestManagerInterface
) {

    /**
     * Passed to init as isRefreshing on every rebuild, so the reload banner stays visible during a
     * pull to refresh; only clear resets it here.
     */
    var pullToRefreshInProgress = false

    /**
     * resetList saves this from the slider before the list is cleared, and addSliderView gives it
     * to the next slider, so a rebuild keeps the chosen sort; clear drops it.
     */
    var lastSelectedSubHolder: MultiPathTypeSortHolder? = null

    /**
     * Set by init and cleared by resetList and clear. The footer, config banner, POI search and
     * itinerary banner methods add nothing while it is false.
     */
    @VisibleForTesting
    var isInit = false

    /**
     * Defaults to the MultiPathPresenterHelper object; as a var it can be swapped for another
     * helper.
     */
    @VisibleForTesting
    internal var helper = MultiPathPresenterHelper

    /**
     * The list of [MultiPathObjectWrapper] to be displayed to the user
     */
    @VisibleForTesting
    val displayedList: MutableList<MultiPathObjectWrapper> = CopyOnWriteArrayList()

    /**
     * Whether the user has already manually selected a route.
     */
    @VisibleForTesting
    val hasUserSelectedRoute: Boolean
        get() {
            // Read from the state holder on each access, so a route choice made elsewhere takes
            // effect on the next build.
            return stateHolder.hasUserSelectedRoute
        }

    /**
     * The current ordering type of the dataSet.
     */
    @VisibleForTesting
    val orderType: OrderType
        get() {
            return stateHolder.orderType
        }

    /**
     * One instance lives as long as the delegate and is re-added on each init, so its displayed
     * and timeout state survive rebuilds.
     */
    @VisibleForTesting
    val reloadBannerWrapper = MultiPathReloadRoutesBannerWrapper()

    @VisibleForTesting
    fun addBannerView(isRefreshing: Boolean, reloadBannerDisplayed: Boolean) {
        // Shown when refreshing or when it was already showing; for example, isRefreshing false
        // with reloadBannerDisplayed true keeps it visible.
        val displayed = isRefreshing || reloadBannerDisplayed
        reloadBannerWrapper.setDisplayed(displayed)
        if (displayed) {
            // On each rebuild a shown banner goes back to non-timeout mode without animation;
            // displayReloadBanner can switch it to timeout mode afterwards.
            reloadBannerWrapper.setTimeOutMode(timeOutMode = false, animateUpdate = false)
        }
        // Added even when hidden, so after init the list always holds it right after the header.
        displayedList.add(reloadBannerWrapper)
    }

    @VisibleForTesting
    fun addBlablaCarDriverInfoView() {
        displayedList.add(MultiPathBlablacarDriverWrapper())
    }

    @VisibleForTesting
    fun addFooterView() {
        if (isInit) {
            displayedList.add(MultiPathFooterWrapper())
        }
    }

    @VisibleForTesting
    fun addFooterViews(
        itinerary: ItineraryFormDataHolder?,
        validRouteExists: Boolean,
        transportGroup: MultiPathTransportGroupHolder?,
        isStillLoading: Boolean
    ) {
        // Counts as an error only once every request has finished; while any request is pending,
        // an empty result still takes the else branch.
        val hasTripError = requestManager.areAllRoutesLoaded() && !validRouteExists
        if (hasTripError) {
            // all routes loaded, but no valid route: show the global error
            init(pullToRefreshInProgress, isReloadBannerDisplayed)
            // The init call just above drops the slider and any route rows, though resetList saves
            // the sort selection first. The error wrapper then gets no top separator, because the
            // header and reload banner are already in the list.
            addGlobalErrorView()
        } else {
            // some routes are valid or still loading
            addCalvevelConfigBannerView()
            // Hidden only when the group reports its favorite mode in error; a null group shows
            // it.
            val showAddPoi = !(transportGroup?.isFavoriteModeGroupInError ?: false)
            if (showAddPoi) {
                addPoiSearchView()
            }
            val firstRoute = transportGroup?.firstRouteHolder?.calvevelMultiPathRoute
            // The first name in the mode group's possible provider list, or null when there is no
            // group or the list is empty.
            val firstProvider: String? = transportGroup?.multiPathTransportModeGroup?.possibleTransportProviderNames?.firstOrNull()
            addBannerView(itinerary, firstRoute, isStillLoading, firstProvider)
        }
        // Added in both branches, after the error or after the banners, and only if isInit is set.
        addFooterView()
    }

    @VisibleForTesting
    fun addGlobalErrorView() {
        displayedList.add(MultiPathRouteErrorWrapper.createGlobalErrorWrapper(isDisplayTopSeparator))
    }

    @VisibleForTesting
    fun addHeaderView() {
        displayedList.add(MultiPathHeaderWrapper())
    }

    @VisibleForTesting
    fun addCalvevelConfigBannerView() {
        if (isInit) {
            displayedList.add(MultiPathCalvevelConfigBannerWrapper())
        }
    }

    @VisibleForTesting
    fun addMentionInfo(
        transportGroup: MultiPathTransportGroupHolder,
        firstRoute: CalvevelMultiPathRoute
    ) {
        // A non-empty info on the route wins; otherwise the mode group is asked for its info for
        // the route's transport mode.
        val modeInfo = firstRoute.modeInfo?.takeIf { it.isNotEmpty() }
            ?: transportGroup.multiPathTransportModeGroup.getInfoTransportMode(firstRoute.transportMode)
        // If both sources give null or empty, no mention row is added.
        if (!modeInfo.isNullOrEmpty()) {
            addMentionInfoView(
                infoTransportMode = modeInfo,
                firstRoute = firstRoute,
                transportGroup = transportGroup
            )
        }
    }

    @VisibleForTesting
    fun addMentionInfoView(
        infoTransportMode: String,
        firstRoute: CalvevelMultiPathRoute,
        transportGroup: MultiPathTransportGroupHolder
    ) {
        var parentIsRoute = false
        // With an empty list there is no previous row, so the mention gets no top separator.
        if (displayedList.size > 0) {
            val previousWrapper = displayedList.last()
            // Changes the row just before the mention so that the mention sits directly under it.
            previousWrapper.shouldHideBottomSeparator = true
            // The top separator shows only when the mention follows a route row directly; after a
            // more-trips or driver row it is false.
            parentIsRoute = previousWrapper is MultiPathRouteWrapper
        }
        // parentId links the mention to its group through the group's hashCode; clickable follows
        // whether the first route is configurable.
        displayedList.add(
            MultiPathMentionInfoWrapper(
                mentionInfo = infoTransportMode,
                clickable = firstRoute.isRouteConfigurable,
                parentId = transportGroup.hashCode(),
                displayTopSeparator = parentIsRoute,
            )
        )
    }

    @VisibleForTesting
    fun addMoreTripsView(
        transportGroup: MultiPathTransportGroupHolder,
        provider: CalvevelMultiPathProviderHolder
    ) {
        displayedList.add(MultiPathProviderMoreTripsWrapper(transportGroup, provider))
    }

    @VisibleForTesting
    fun addOptionalAndErrorTransportSort(transportGroup: MultiPathTransportGroupHolder): Boolean {
        // A group with at least one route adds nothing here.
        if (!transportGroup.hasAtLeastOneRoute) {
            if (transportGroup.isOptional) {
                addOptionalRouteView(transportGroup)
            } else {
                addRouteErrorView(transportGroup)
            }
        }
        // Returns true whether or not a row was added, so the caller counts every group that
        // passes the loading filter as a valid trip.
        return true
    }

    @VisibleForTesting
    fun addOptionalRouteView(transportGroupHolder: MultiPathTransportGroupHolder) {
        displayedList.add(MultiPathOptionalRouteWrapper(transportGroupHolder))
    }

    @VisibleForTesting
    fun addPoiSearchView() {
        if (isInit) {
            displayedList.add(MultiPathSearchPoiWrapper())
        }
    }

    @VisibleForTesting
    fun addProvider(
        transportGroup: MultiPathTransportGroupHolder,
        provider: CalvevelMultiPathProviderHolder
    ) {
        // Adds one route row per route, in provider order, each tagged with the current order
        // type.
        for (route in provider.routes) {
            addRouteView(route, orderType)
        }
        // Needs a non-empty route list, because first() throws on an empty one.
        val firstRoute = provider.routes.first()

        val hasMoreTrips = firstRoute.calvevelMultiPathRoute.providerInfo?.hasMoreTrips() ?: false
        val isWithOuiSNCFCalendar = firstRoute.calvevelMultiPathRoute.isWithOuiSNCFCalendar
        // Adds a more-trips row after the provider's routes when the first route's provider info
        // reports more trips or its calendar flag is set; null provider info counts as no more
        // trips.
        if (hasMoreTrips || isWithOuiSNCFCalendar) {
            addMoreTripsView(transportGroup, provider)
        }
    }

    @VisibleForTesting
    fun addRouteErrorView(transportGroup: MultiPathTransportGroupHolder) {
        displayedList.add(MultiPathRouteErrorWrapper(transportGroup, isDisplayTopSeparator))
    }

    @VisibleForTesting
    fun addRouteView(route: CalvevelMultiPathRouteHolder, type: OrderType) {
        displayedList.add(MultiPathRouteWrapper(route, type, isDisplayTopSeparator))
    }

    @VisibleForTesting
    fun addSelectedTransportGroup(transportGroup: MultiPathTransportGroupHolder, isStillLoading: Boolean) {
        // Taken from the first provider's first route. It is null only when the group has no
        // providers, and first() throws if that provider has no routes.
        val firstRoute = transportGroup.providers.firstOrNull()?.routes?.first()?.calvevelMultiPathRoute
        for (provider in transportGroup.providers) {
            addProvider(transportGroup, provider)
        }

        // The driver info row and the mention row come after all providers' rows, and only when a
        // first route exists.
        if (firstRoute != null) {
            if (transportGroup.multiPathTransportModeGroup.isCarMode()) {
                addBlablaCarDriverInfoView()
            }
            addMentionInfo(transportGroup, firstRoute)
        }
    }

    @VisibleForTesting
    fun addSliderView(transportGroup: MultiPathTransportGroupHolder?): MultiPathModesSliderWrapper {
        // Add the Slider to the data

        val multiPathModesSliderWrapper = MultiPathModesSliderWrapper()

        // Display selector for the sort type
        multiPathModesSliderWrapper.addSortHolder(lastSelectedSubHolder)
        // The sort holder goes in first, seeded with the saved selection, then a separator, then
        // the groups. Later groups arrive through addTransportGroupToSliderView.
        multiPathModesSliderWrapper.addSeparatorHolder()
        if (transportGroup != null) {
            multiPathModesSliderWrapper.addGroupHolder(transportGroup)
        }
        // Appended at the current end; during a build this is right after the reload banner.
        displayedList.add(multiPathModesSliderWrapper)
        return multiPathModesSliderWrapper
    }

    @VisibleForTesting
    fun addTransportGroup(transportGroup: MultiPathTransportGroupHolder, isStillLoading: Boolean): Boolean {
        // Only the selected group adds rows, and the return value tells the caller whether a trip
        // was shown.
        val selected = transportGroup.isSelected
        if (selected) {
            addSelectedTransportGroup(transportGroup, isStillLoading)
        }
        return selected
    }

    @VisibleForTesting
    fun addTransportGroupToSliderView(transportGroup: MultiPathTransportGroupHolder) {
        // retrieve the previously SliderView
        // if there is no such view, create it.
        // we can expect that a group is clicked even if view is not ready
        val multiPathModesSliderWrapper = getSliderView() ?: addSliderView(transportGroup = null)
        // If no slider exists yet, a new empty one is appended first, so the group still gets
        // placed.
        multiPathModesSliderWrapper.addGroupHolder(transportGroup)
    }

    @VisibleForTesting
    fun addTransportGroupViews(groups: MutableList<MultiPathTransportGroupHolder>?, isStillLoading: Boolean): Pair<Boolean, MultiPathTransportGroupHolder?> {
        // Null when groups is null, otherwise false; it stays false only if no group yields true.
        var hasValidTrip: Boolean? = groups?.let { false }
        var selectedTransportGroup: MultiPathTransportGroupHolder? = groups?.let { null }
        if (groups != null) {
            // Without a slider no group is processed, and the result is (false, null).
            val multiPathModesSliderWrapper = getSliderView() ?: return Pair(false, null)

            var isFirst = true
            for (group in groups) {
                // Null means the group was skipped while loading, so it is neither counted nor a
                // selection candidate.
                val groupViewAdded = addTransportGroupViews(group, isFirst, isStillLoading)
                if (groupViewAdded != null) {
                    if (groupViewAdded) {
                        hasValidTrip = true
                        // isFirst stays true until a group yields true. Example in group mode:
                        // unselected group A returns false, so selected group B is still treated
                        // as first and returns true.
                        isFirst = false
                    }
                    // A selected group always wins, even over an earlier favorite-in-error pick; a
                    // favorite-in-error group is taken only while nothing has been chosen.
                    if (group.isSelected || (selectedTransportGroup == null && group.isFavoriteModeGroupInError)) {
                        selectedTransportGroup = group
                    }
                }
            }

            // The slider is sorted after all groups are added and before the selection is applied.
            multiPathModesSliderWrapper.sort()

            setSelectedSlider(multiPathModesSliderWrapper, selectedTransportGroup)
        }
        // Comparing with true turns the null case into false.
        return Pair(hasValidTrip == true, selectedTransportGroup)
    }

    /**
     * Clear the list of displayed stuff in order to display new results
     */
    fun clear() {
        // Unlike resetList, this also forgets the saved sort selection and the refresh flag, so
        // the next build starts with default slider and banner state.
        pullToRefreshInProgress = false
        lastSelectedSubHolder = null
        displayedList.clear()
        isInit = false
    }

    fun clearRoutes() {
        // Clears the stat flags on the current wrappers before init drops them all; only the
        // reload banner is re-added.
        resetStatDisplay()
        // Leaves just the header and a hidden reload banner, with isInit set to true.
        init(isRefreshing = false, reloadBannerDisplayed = false)
    }

    fun displayReloadBanner(display: Boolean, timeOutMode: Boolean) {
        // A timeout mode change is animated only if the banner was already visible; a banner that
        // appears now updates without animation.
        val wasDisplayed = reloadBannerWrapper.isDisplayed
        reloadBannerWrapper.setDisplayed(display)
        if (display) {
            reloadBannerWrapper.setTimeOutMode(timeOutMode, wasDisplayed)
        }
    }

    fun getMultiPathWrappers(
        itinerary: ItineraryFormDataHolder?,
        groups: MutableList<MultiPathTransportGroupHolder>?,
        selectedItem: CalvevelMultiPathRoute?,
        group: MultiPathTransportGroupHolder?,
        isStillLoading: Boolean = false
    ): List<MultiPathObjectWrapper> {
        // Each call rebuilds the whole list; init carries over the reload banner state and the
        // refresh flag.
        init(pullToRefreshInProgress, isReloadBannerDisplayed)
        // The slider is added before any route rows, so the group pass later finds it through
        // getSliderView.
        addSliderView(transportGroup = null)
        if (orderType == OrderType.GROUP) {
            // Group mode adds no rows here; the sorted modes add every sorted route directly after
            // the slider.
            initDataGroup(groups, selectedItem, group)
        } else {
            initDataSort(groups, selectedItem)
        }
        // displayed tells whether any group counted as a valid trip; the selected group decides
        // the POI row and the banner's route and provider name.
        val (displayed, newSelectedTransportGroup) = addTransportGroupViews(groups, isStillLoading)
        addFooterViews(itinerary, displayed, newSelectedTransportGroup, isStillLoading)
        // Returns a copy, so later rebuilds do not change a list already handed out.
        return displayedList.toList()
    }

    @VisibleForTesting
    fun getSliderView(): MultiPathModesSliderWrapper? {
        // Returns the first slider in list order, or null if there is none.
        return displayedList.find { it is MultiPathModesSliderWrapper } as? MultiPathModesSliderWrapper
    }

    fun getMultiPathWrappers(): List<MultiPathObjectWrapper> {
        // Returns a copy of the current list without rebuilding it.
        return displayedList.toList()
    }

    @VisibleForTesting
    fun addBannerView(
        itinerary: ItineraryFormDataHolder?,
        route: CalvevelMultiPathRoute?,
        isStillLoading: Boolean,
        modeSelect: String?
    ) {
        // Departure and arrival come from the itinerary, and both are null when there is no
        // itinerary.
        if (isInit) {
            displayedList.add(
                MultiPathBannerWrapper(
                    departureLocation = itinerary?.departureHolder?.calvevelLocation,
                    arrivalLocation = itinerary?.arrivalHolder?.calvevelLocation,
                    route = route,
                    isStillLoading = isStillLoading,
                    modeSelect = modeSelect
                )
            )
        }
    }

    /**
     * Reads the shared banner wrapper, so this state carries through init into the next build.
     */
    val isReloadBannerDisplayed: Boolean
        get() = reloadBannerWrapper.isDisplayed

    /**
     * Add base objects to the data set.
     * It always add a header view, a banner view and isInit is set to true, thus :
     * - addFooterView
     * - addPoiSearchView
     * CAN BE ADDED
     */
    fun init(isRefreshing: Boolean, reloadBannerDisplayed: Boolean) {
        // resetList runs first, so the slider's sort selection is saved before the list is
        // cleared.
        resetList()
        addHeaderView()
        addBannerView(isRefreshing, reloadBannerDisplayed)
        isInit = true
    }

    @VisibleForTesting
    fun initDataGroup(
        groups: MutableList<MultiPathTransportGroupHolder>?,
        selectedItem: CalvevelMultiPathRoute?,
        group: MultiPathTransportGroupHolder?
    ) {
        // Receives the group exactly as passed in, which may be null.
        helper.initMinPrice(group)
        // Auto-selects only when no route is selected and the given group is selected;
        // firstRouteHolder must then be non-null, or !! throws.
        if (selectedItem == null && group?.isSelected == true) {
            val newSelectedRoute = group.firstRouteHolder!!.calvevelMultiPathRoute
            helper.selectRoute(groups, newSelectedRoute)
        }
    }

    @VisibleForTesting
    fun initDataSort(
        groups: MutableList<MultiPathTransportGroupHolder>?,
        selectedItem: CalvevelMultiPathRoute?
    ) {
        // Returns null in group mode, so nothing is added.
        sortAndSelectRoute(groups, selectedItem)?.forEach {
            addRouteView(it, orderType)
        }
    }

    /**
     * Whether the top separator of a view should be displayed or not.
     * It is based on the current number of elements:
     * it is displayed while the list is still empty.
     */
    @get:VisibleForTesting
    val isDisplayTopSeparator: Boolean
        get() = displayedList.isEmpty()

    @VisibleForTesting
    fun resetList() {
        // save the last selected sort holder
        val sliderWrapper = getSliderView()
        // Only a sort-type selection is saved; when a group is selected, the previously saved
        // value stays.
        val selectedItem = sliderWrapper?.selectItem
        if (selectedItem is MultiPathObjectSliderTypeSortWrapper) {
            lastSelectedSubHolder = selectedItem.selectedSubHolder
        }

        // reset the list of displayed elements
        displayedList.clear()
        isInit = false
    }

    fun resetStatDisplay() {
        // Runs on every wrapper in the list, including the header, the slider and the reload
        // banner.
        displayedList.forEach { wrapper -> wrapper.resetDisplayStatSent() }
    }

    @VisibleForTesting
    fun setSelectedSlider(
        slider: MultiPathModesSliderWrapper?,
        transportGroup: MultiPathTransportGroupHolder?
    ) {
        // With no slider there is nothing to select.
        slider ?: return

        when (orderType) {
            // In group mode nothing is selected when no group was chosen.
            OrderType.GROUP -> if (transportGroup != null) {
                slider.setSelected(transportGroup)
            }
            OrderType.DURATION ->
                // select DURATION holder
                slider.setSelected(MultiPathTypeSortHolder.DURATION)
            OrderType.PRICE ->
                // select PRICE holder
                slider.setSelected(MultiPathTypeSortHolder.PRICE)
            OrderType.LOW_EMISSION ->
                // select LOW_EMISSION holder
                slider.setSelected(MultiPathTypeSortHolder.LOW_EMISSION)
            else -> {
                /* Do Nothing. */
            }
        }
    }

    @VisibleForTesting
    fun sortAndSelectRoute(
        groups: MutableList<MultiPathTransportGroupHolder>?,
        selectedItem: CalvevelMultiPathRoute?
    ): List<CalvevelMultiPathRouteHolder>? {
        if (orderType == OrderType.GROUP) return null
        // The helper does the sorting, using the current order type and the selected route.
        val allRoutes = helper.getSortedRoutes(groups, orderType, selectedItem)

        // Picks the first sorted route only when the user has not chosen one, all requests have
        // finished, no route is selected and the list is not empty; while loading, no route gets
        // picked.
        if (!hasUserSelectedRoute && requestManager.areAllRoutesLoaded() && selectedItem == null && allRoutes.isNotEmpty()) {
            helper.selectRoute(groups, allRoutes.first().calvevelMultiPathRoute)
        }
        return allRoutes
    }

    @VisibleForTesting
    fun addTransportGroupViews(
        transportGroup: MultiPathTransportGroupHolder,
        isFirstItem: Boolean,
        isStillLoading: Boolean
    ): Boolean? {
        // The helper's filter applies only while requests are pending; once all have loaded, every
        // group is processed.
        if (!requestManager.areAllRoutesLoaded()) {
            // Returning null tells the caller the group was skipped; it is not added to the slider
            // either.
            if (!helper.mayDisplayTransportGroup(transportGroup, isFirstItem)) return null
        }
        // Every group that is not skipped goes into the slider, in any order type.
        addTransportGroupToSliderView(transportGroup)
        return if (orderType == OrderType.GROUP) {
            // In group mode, a favorite group in error at the first position gets an optional or
            // error row instead of its routes.
            if (isFirstItem && transportGroup.isFavoriteModeGroupInError) {
                addOptionalAndErrorTransportSort(transportGroup)
            } else {
                addTransportGroup(transportGroup, isStillLoading)
            }
        } else {
            // In sorted modes the route rows are already in the list, so only groups without
            // routes add an optional or error row.
            addOptionalAndErrorTransportSort(transportGroup)
        }
    }
}
