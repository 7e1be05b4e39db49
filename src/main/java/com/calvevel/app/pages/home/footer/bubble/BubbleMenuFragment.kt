/*
 * Hosts a single BubbleMenuContentFragment child and relays events between that child, a
 * per-instance BubbleMenuDataManager and a parent listener. The child is looked up by its class
 * name, which is also the tag it is added under. Child callbacks go one of three ways: item attach
 * and detach go to the data manager, filter and orientation changes go back down to the child, and
 * selections, header clicks, VDE clicks and text searches go up to mListener. The data manager's
 * statSessionId is renewed on every display change and tags the click stats sent on item
 * selection. Several callbacks have empty bodies.
 */
package com.calvevel.app.pages.home.footer.bubble

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.calvevel.app.R
import com.calvevel.app.pages.bubblemenu.BubbleMenuDataManager
import com.calvevel.app.pages.bubblemenu.content.BubbleMenuContentFragment
import com.calvevel.app.pages.bubblemenu.content.BubbleMenuContentFragmentListener
import com.calvevel.app.pages.bubblemenu.header.BubbleMenuHeaderFragmentListener
import com.calvevel.app.pages.categoriesmenu.CategoriesMenuItem
import com.calvevel.app.pages.home.footer.ITabFragment
import com.calvevel.app.routes.RoutesDataHolder
import com.calvevel.app.stats.StatsBuilder
import com.calvevel.app.util.suggest.SuggestionOrigin
import com.calvevel.utils.PreferencesHelper
import com.calvevel.webservices.resource.model.dao.CalvevelVde

class BubbleMenuFragment : ITabFragment<BubbleMenuFragmentListener>(BubbleMenuFragmentListener::class.java),
    BubbleMenuHeaderFragmentListener, BubbleMenuContentFragmentListener {

    /**
     * Owned by this fragment and supplies the session id, the searchEnabled flag, and the mapData
     * and dataHolder used by search.
     */
    private val dataManager: BubbleMenuDataManager = BubbleMenuDataManager()

    /**
     * Uses the same tag as onViewCreated; returns null until the child has been added, so every
     * caller uses a safe call and simply skips the work.
     */
    private fun findContentFragment() =
        childFragmentManager.findFragmentByTag(BubbleMenuContentFragment::class.java.name) as BubbleMenuContentFragment?

    override fun notifyIsDisplayed(isDisplayed: Boolean) {
        // Renewed on both show and hide, so clicks made during each display period carry a
        // different id.
        dataManager.statSessionId = System.currentTimeMillis()
        findContentFragment()?.notifyIsDisplayed(isDisplayed)
        // Only when shown and when the listener has map data does the child get the current geo
        // bounds to decide whether its VDE needs refreshing.
        if (isDisplayed) {
            mListener?.mapData?.let {
                findContentFragment()?.updateVdeIfNeeded(it.geoBounds)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent fragment is used only if no listener is set yet; the cast throws if there is
        // no parent fragment or if it does not implement BubbleMenuFragmentListener.
        if (mListener == null) {
            mListener = parentFragment as BubbleMenuFragmentListener
        }
    }

    override fun onBubbleHeaderReady() {
        // nothing
    }

    override fun onBubbleMenuItemAttached(item: CategoriesMenuItem) {
        dataManager.onBubbleMenuItemAttached(item, false)
    }

    override fun onBubbleMenuItemDetached(item: CategoriesMenuItem) {
        dataManager.onBubbleMenuItemDetached(item)
    }

    override fun onBubbleMenuItemSelected(context: Context, item: CategoriesMenuItem) {
        // With an active route the click is recorded as click_categories_menu_item_route,
        // otherwise as click_categories_menu_item, both tagged with the current session id.
        val isRouteActivated = RoutesDataHolder.hasRoute()
        StatsBuilder().setCategoriesMenuItem(
            item,
            false,
            dataManager.statSessionId
        ).sendClickStat(
            if (isRouteActivated)
                R.id.click_categories_menu_item_route
            else R.id.click_categories_menu_item
        )
        // The child is told the search is done before the listener starts the category search.
        findContentFragment()?.onSearchDone()
        mListener?.onSearchRequested(item)
    }

    override fun onBubbleMenuScrolled(firstIsOnTop: Boolean) {
    }

    override fun onBubbleMenuTouchedByUser() {
    }

    override fun onCategoryMenuVDEClicked(calvevelVde: CalvevelVde) {
        mListener?.onVDEClicked(calvevelVde)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_bubble_menu, container, false)


    override fun onExternalSearchClick() {

    }

    override fun onFilterChanged(filterText: String) {
        findContentFragment()?.onFilterChanged(filterText)
    }

    override fun onHeaderFilterClicked(vde: CalvevelVde?) {
        mListener?.onBubbleHeaderFilterClicked(vde)
    }

    override fun onHeaderMicrophoneClicked(vde: CalvevelVde?) {
        mListener?.onBubbleHeaderMicrophoneClicked(vde)
    }

    override fun onOrientationChanged() {
        findContentFragment()?.onOrientationChanged()
    }

    override fun onSignInSuccess(type: String?) {

    }

    override fun onUserConnected() {

    }

    override fun onVDEClose() {
        StatsBuilder().sendClickStat(R.id.home_vde_close)
        // Persists that the home VDE should no longer be displayed.
        PreferencesHelper.getInstance(context).setVdeHomeDisplay(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Only on first creation; after a restore the child fragment manager brings back the child
        // under the same tag. commitNow makes the child findable immediately, and allowing state
        // loss avoids an exception if state was already saved.
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction()
                .add(
                    R.id.bubble_menu_content_container,
                    BubbleMenuContentFragment.newInstance(
                        searchEnabled = dataManager.searchEnabled,
                        withInnerHeader = true,
                        withInnerVde = true
                    ),
                    BubbleMenuContentFragment::class.java.name
                ).commitNowAllowingStateLoss()
        }
    }

    override fun refreshHomeAndWorkFavorite() {
    }

    override fun sendUsageStats() {
    }

    override fun onLocationPermissionResultGranted() {
        // nothing
    }

    override fun onLocationPermissionResultNotGranted() {
        // nothing
    }

    override fun clearFilter() {
        // nothing
    }

    override fun onBubbleMenuFragmentReady() {
        // nothing
    }

    override fun performBack() {
        // nothing
    }

    override fun search(query: String) {
        StatsBuilder().sendClickStat(R.id.click_search_engine)
        findContentFragment()?.onSearchDone()
        // Uses the data manager's mapData and dataHolder, not the listener's mapData, and marks
        // the query as coming from the categories menu.
        mListener?.searchText(dataManager.mapData, query, SuggestionOrigin.CATEGORIES_MENU, dataManager.dataHolder)
    }

    companion object {

        fun newInstance(): BubbleMenuFragment {
            val fragment = BubbleMenuFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
