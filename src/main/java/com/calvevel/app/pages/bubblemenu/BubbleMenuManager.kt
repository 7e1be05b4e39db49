/*
 * Runs the bubble (categories) menu page: it places the content and header fragments into the
 * host's containers, passes events between them, and hands chosen categories or typed queries to
 * the core interface for searching. Page state lives in dataManager, which the secondary
 * constructor fills from its arguments and which is saved and restored as a Parcelable through
 * instance state. Both fragments are looked up by their class-name tags, so they can be reached
 * only once prepareInterfaceDisplay has placed them. Most event calls do nothing while the
 * matching fragment is absent. Usage stats are grouped under a session id set when the content
 * fragment reports ready.
 */
package com.calvevel.app.pages.bubblemenu

import android.app.Activity
import android.content.Context
import android.os.Bundle
import androidx.fragment.app.FragmentTransaction
import com.calvevel.app.CoreInterface
import com.calvevel.app.R
import com.calvevel.app.common.CalvevelBasePageManager
import com.calvevel.app.common.miscellaneous.CalvevelCategoryMenu
import com.calvevel.app.common.miscellaneous.TransverseDataHolder
import com.calvevel.app.gps.view.TransverseNavigationHeaderFragment
import com.calvevel.app.map.MapData
import com.calvevel.app.map.MapFragment
import com.calvevel.app.pages.bubblemenu.content.BubbleMenuContentFragment
import com.calvevel.app.pages.bubblemenu.content.BubbleMenuContentFragmentListener
import com.calvevel.app.pages.bubblemenu.header.BubbleMenuHeaderFragment
import com.calvevel.app.pages.bubblemenu.header.BubbleMenuHeaderFragmentListener
import com.calvevel.app.pages.categoriesmenu.CategoriesMenuItem
import com.calvevel.app.pages.categoriesmenu.data.AppMenu
import com.calvevel.app.pages.categoriesmenu.data.AppMenuHelper
import com.calvevel.app.pages.poionroute.PoiOnRouteDataHolder
import com.calvevel.app.routes.RoutesDataHolder
import com.calvevel.app.stats.StatsBuilder
import com.calvevel.app.util.UiInteractionInterceptor
import com.calvevel.app.util.suggest.SuggestionOrigin
import com.calvevel.utils.PreferencesHelper
import com.calvevel.webservices.resource.model.dao.CalvevelVde

/**
 * Page manager for bubble menu.
 */
class BubbleMenuManager(coreInterface: CoreInterface) :
    CalvevelBasePageManager(coreInterface),
    BubbleMenuHeaderFragmentListener, BubbleMenuContentFragmentListener {

    // ================================================================
    // ATTRIBUTES
    // ================================================================
    var dataManager = BubbleMenuDataManager()
    /**
     * Becomes true only after onRestoreInstanceState has replaced dataManager, and nothing in this
     * class sets it back to false.
     */
    var stateRestored = false

    /**
     * JvmOverloads creates Java overloads that leave out trailing defaulted arguments. The body
     * copies every argument into the dataManager made by the primary constructor, so a later state
     * restore replaces these values.
     */
    @JvmOverloads
    constructor(
        coreInterface: CoreInterface,
        mapData: MapData,
        fromMicrophone: Boolean,
        searchEnabled: Boolean,
        dataHolder: PoiOnRouteDataHolder? = null,
        withInnerVde: Boolean = false,
        withVde: CalvevelVde? = null
    ) : this(coreInterface) {
        dataManager.mapData = mapData
        dataManager.fromMicrophone = fromMicrophone
        dataManager.searchEnabled = searchEnabled
        dataManager.dataHolder = dataHolder
        dataManager.withInnerVde = withInnerVde
        dataManager.withVde = withVde
    }

    // ================================================================
    // PUBLIC
    // ================================================================

    override fun clearFilter() {
        getHeaderFragment()?.clearFilter()
    }

    override fun getDescriptionForCrash(descriptionBuilder: StringBuilder) {
        // Appends dataManager through its string form, so the crash description depends on how
        // that class renders itself.
        descriptionBuilder.append(dataManager)
    }

    override fun getPage(): PAGE {
        return PAGE.BUBBLE_MENU
    }

    override fun handleBackPressed(): Boolean {
        // Records the back-button click stat, then returns false in every case.
        StatsBuilder().sendClickStat(R.id.categories_menu_header_back_button)
        return false
    }

    override fun manageMapDisplay(isInFullScreen: Boolean, noAnimation: Boolean, displayAlternativeRoutes: Boolean) {
        // Nothing
    }

    override fun onArrivalReachedOutSideGPS() {
        getHeaderFragment()?.reinitHeaderView()
    }

    override fun onBubbleHeaderReady() {
        // Turns UI interaction back on before giving the header its first input request.
        UiInteractionInterceptor.enableUiInteraction()
        if (dataManager.fromMicrophone) {
            getHeaderFragment()?.requestMicrophoneSearch()
            // Clearing the flag makes the microphone search run only once, so any later
            // header-ready call asks for filter focus instead.
            dataManager.fromMicrophone = false
        } else {
            getHeaderFragment()?.requestFilterFocus()
        }
    }

    override fun onBubbleMenuFragmentReady() {
        // A millisecond timestamp that tags the item-click and usage stats sent while this menu is
        // shown.
        dataManager.statSessionId = System.currentTimeMillis()
    }

    override fun onBubbleMenuItemAttached(item: CategoriesMenuItem) {
        // When the header fragment is missing, the item counts as seen without filtering.
        dataManager.onBubbleMenuItemAttached(item, getHeaderFragment()?.isFiltering() ?: false)
    }

    override fun onBubbleMenuItemDetached(item: CategoriesMenuItem) {
        dataManager.onBubbleMenuItemDetached(item)
    }

    override fun onBubbleMenuItemSelected(context: Context, item: CategoriesMenuItem) {
        // Whether a route exists decides which click stat id is sent for this item.
        val isRoute = RoutesDataHolder.hasRoute()
        StatsBuilder()
            .setCategoriesMenuItem(item, getHeaderFragment()?.isFiltering() ?: false, dataManager.statSessionId)
            .sendClickStat(if (isRoute) R.id.click_categories_menu_item_route else R.id.click_categories_menu_item)
        if (AppMenuHelper.hasAppMenu()) {
            searchCategory(item)
        } else {
            // When the app menu is not loaded yet, a spinner covers the fetch. The callback runs
            // the search whatever appMenu it receives, including null, then hides the spinner.
            mCoreInterface.showLoadingSpinner()
            AppMenuHelper.getMenu(object : AppMenuHelper.AppMenuListener {
                override fun result(appMenu: AppMenu?) {
                    searchCategory(item)
                    mCoreInterface.hideLoadingSpinner()
                }
            })
        }
    }

    override fun onBubbleMenuScrolled(firstIsOnTop: Boolean) {
        // The separator shows only once the first item has scrolled away from the top.
        getHeaderFragment()?.showSeparator(!firstIsOnTop)
    }

    override fun onBubbleMenuTouchedByUser() {
        getHeaderFragment()?.onFocusLost()
    }

    override fun onCategoryMenuVDEClicked(calvevelVde: CalvevelVde) {
        mCoreInterface.onVdeClick(dataManager.mapData, calvevelVde)
    }

    override fun onExternalSearchClick() {
        getHeaderFragment()?.onSearchRequested()
    }

    override fun onFilterChanged(filter: String) {
        // Filter text typed in the header goes straight to the content fragment.
        getContentFragment()?.onFilterChanged(filter)
    }

    override fun onHeaderFilterClicked(vde: CalvevelVde?) {
        // Nothing
    }

    override fun onHeaderMicrophoneClicked(vde: CalvevelVde?) {
        // Nothing
    }

    override fun onLocationPermissionResult(resultCode: Int) {
        // Any result code other than RESULT_OK is treated as a refused permission.
        if (resultCode == Activity.RESULT_OK) {
            mCoreInterface.mapFragment.onLocationPermissionGranted(false)
        } else {
            mCoreInterface.mapFragment.onLocationPermissionNotGranted()
        }
    }

    override fun onMapReady(mapFragment: MapFragment?) {
        // Nothing
    }

    override fun onOrientationChanged() {
        getContentFragment()?.onOrientationChanged()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        // The non-null assertion throws if the bundle has no entry under SAVE_DATA. The restored
        // object replaces every value the constructor set.
        dataManager = savedInstanceState.getParcelable(SAVE_DATA)!!
        stateRestored = true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable(SAVE_DATA, dataManager)
    }

    override fun onVDEClose() {
        StatsBuilder().sendClickStat(R.id.home_vde_close)
        // The preferences context comes from the content fragment, so it is null whenever that
        // fragment is not attached.
        PreferencesHelper.getInstance(getContentFragment()?.context).setVdeHomeDisplay(false)
    }

    override fun performBack() {
        mCoreInterface.performBack()
    }

    override fun prepareInterfaceClear(transaction: FragmentTransaction, isPerformingBack: Boolean) {
        val contentFragment = getContentFragment()
        // The content fragment is removed with a fade, and the navigation header is removed only
        // when the content fragment was found. The bubble header fragment is not removed here.
        if (contentFragment != null) {
            transaction.setCustomAnimations(R.anim.cui_fade_in, R.anim.cui_fade_out).remove(contentFragment)
            val navigationHeaderFragment =
                mCoreInterface.supportFragmentManager.findFragmentByTag(TransverseNavigationHeaderFragment::class.java.simpleName)
            if (navigationHeaderFragment != null) {
                transaction.remove(navigationHeaderFragment)
            }
        }
    }

    override fun prepareInterfaceDisplay(transaction: FragmentTransaction, transverseData: TransverseDataHolder?) {
        val fragmentManager = mCoreInterface.supportFragmentManager

        // Content
        val contentFragment = getContentFragment()
        // A new content fragment is created only when none is attached, for example on first
        // display. An existing one, such as one kept after a restore, is reused so it is not
        // replaced twice. Its tag is the full class name that getContentFragment searches for.
        if (contentFragment == null || !contentFragment.isAdded) {
            // The second parameter of newInstance keeps its default value
            val newContentFragment = BubbleMenuContentFragment.newInstance(
                dataManager.searchEnabled,
                withInnerVde = dataManager.withInnerVde, vde = dataManager.withVde,
                geoBounds = dataManager.mapData?.geoBounds
            )
            transaction.setCustomAnimations(R.anim.cui_fade_in, R.anim.cui_fade_out)
                .replace(R.id.core_content_container, newContentFragment, BubbleMenuContentFragment::class.java.name)
        }

        // Header
        val headerFragment = getHeaderFragment()
        if (headerFragment == null || !headerFragment.isAdded) {
            // The header is told whether search is on, whether a PoiOnRoute holder exists and
            // whether a trip session has started.
            transaction.setCustomAnimations(R.anim.cui_fade_in, R.anim.cui_fade_out)
                .replace(
                    R.id.core_header_container,
                    BubbleMenuHeaderFragment.newInstance(
                        dataManager.searchEnabled, dataManager.dataHolder != null, isTripStarted
                    ),
                    BubbleMenuHeaderFragment::class.java.name
                )
        }

        // Footer tabs
        val footerTabsFragment = fragmentManager.findFragmentById(R.id.core_footer_tabs_container)
        if (footerTabsFragment != null) {
            // The footer tabs are removed so this page shows none.
            transaction.remove(footerTabsFragment)
        }

        // Footer
        val footerFragment = fragmentManager.findFragmentById(R.id.core_footer_container)
        if (footerFragment != null) {
            // The footer is removed for the same reason.
            transaction.remove(footerFragment)
        }

        // Navigation header
        if (dataManager.dataHolder != null && isTripStarted) {
            // The navigation header is added only when a PoiOnRoute holder exists and a trip is
            // running.
            transaction
                .add(R.id.core_navigation_header,
                    TransverseNavigationHeaderFragment.newInstance(),
                    TransverseNavigationHeaderFragment::class.java.simpleName)
        }

        // The map buttons stay hidden while the menu covers the content area.
        mCoreInterface.mapFragment.displayMapButtons(false)

        UiInteractionInterceptor.enableUiInteraction()
    }

    override fun prepareMapDisplay(mapFragment: MapFragment?) {
        // Nothing happens to the map when no map fragment is given.
        mapFragment ?: return
        mapFragment.displayMapButtons(false)
        displayDefaultBackgroundPOI()
    }

    override fun search(query: String) {
        StatsBuilder().sendClickStat(R.id.click_search_engine)
        // The content fragment learns the search is done before the query goes to the core
        // interface, which also gets the PoiOnRoute holder and the search flag.
        getContentFragment()?.onSearchDone()
        mCoreInterface.searchText(
            dataManager.mapData, query, SuggestionOrigin.CATEGORIES_MENU,
            dataManager.dataHolder, dataManager.searchEnabled
        )
    }

    override fun sendUsageStats() {
        // prepareForStats must run before the filtered and not-filtered hit lists are read for the
        // usage stat.
        dataManager.prepareForStats()
        StatsBuilder()
            .setCategoriesMenuHits(dataManager.notFilteredItems, dataManager.filteredItems)
            .setCategoriesMenuTimestamp(dataManager.statSessionId)
            .sendDisplayStat(R.id.categories_menu_usage)
    }

    override fun shouldDisablePolylineAdditionalLayers(): Boolean {
        return false
    }

    // ================================================================
    // PRIVATE
    // ================================================================
    private fun getContentFragment(): BubbleMenuContentFragment? {
        // A safe lookup by the full class-name tag that prepareInterfaceDisplay uses. It gives
        // null until the transaction that adds the fragment has been committed.
        return mCoreInterface.supportFragmentManager.findFragmentByTag(BubbleMenuContentFragment::class.java.name) as BubbleMenuContentFragment?
    }

    private fun getHeaderFragment(): BubbleMenuHeaderFragment? {
        // Same lookup for the header fragment, which is also tagged with its full class name.
        return mCoreInterface.supportFragmentManager.findFragmentByTag(BubbleMenuHeaderFragment::class.java.name) as BubbleMenuHeaderFragment?
    }

    private val isTripStarted: Boolean
        get() = mCoreInterface.gpsViewModel.isTripSessionStarted

    private fun searchCategory(item: CategoriesMenuItem) {
        // The category wraps the selected item together with the current map data.
        val category = CalvevelCategoryMenu(item, dataManager.mapData)
        // The filter loses focus and the content fragment is told the search is done before the
        // core interface runs the category search.
        getHeaderFragment()?.requestFilterLoseFocus()
        getContentFragment()?.onSearchDone()
        mCoreInterface.searchCategory(
            dataManager.mapData,
            category,
            dataManager.dataHolder,
            true,
            dataManager.searchEnabled
        )
    }

    companion object {
        const val TAG = "BubbleMenuManager"
        /**
         * The bundle key that links onSaveInstanceState to onRestoreInstanceState.
         */
        const val SAVE_DATA = "BubbleMenuManager.Data"
    }
}
