/*
 * Supplies the three home footer tabs to a pager, mapping each position to a TabType that chooses
 * the icon, title and fragment. Titles are read from resources once, at construction. Each page
 * switch tells every fragment in the manager whether it is the displayed one. Account,
 * orientation, favorite and location-permission events are fanned out to all fragments the manager
 * holds.
 */
package com.calvevel.app.pages.home.footer

import android.content.Context
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.tabs.TypeFacedPagerAdapter
import com.calvevel.app.R
import com.calvevel.app.pages.home.footer.alerting.MyAlertingInfoFragment
import com.calvevel.app.pages.home.footer.bubble.BubbleMenuFragment
import com.calvevel.app.pages.home.footer.live.LiveMenuFragment

class HomeTabsPagerAdapter(
        context: Context,
        private val fragmentManager: FragmentManager,
        private val hasOptionsModeChanged: Boolean
) : TypeFacedPagerAdapter(fragmentManager) {

    private val liveTabTitle = context.getString(R.string.home_tabs_live)
    private val alertingTabTitle = context.getString(R.string.home_tabs_my_alerting)
    private val aroundMeTabTitle = context.getString(R.string.home_tabs_around_me)

    /**
     * The order of this list fixes pager positions, with 0 as Live, 1 as Alerting and 2 as
     * Categories, and getCount, getTabType, icons, titles and items all follow it.
     */
    private val tabTypes = listOf(
            TabType.Live,
            TabType.Alerting,
            TabType.Categories
    )

    override fun getCount(): Int = tabTypes.size

    /**
     * The list is indexed directly, so any position outside 0..2 throws.
     */
    fun getTabType(position: Int): TabType = tabTypes[position]

    override fun getPageIcon(position: Int): Int = when (getTabType(position)) {
        TabType.Live -> R.drawable.home_tab_live
        TabType.Alerting -> R.drawable.icon_alerts_bell
        TabType.Categories -> R.drawable.home_tab_around_me
    }

    override fun getPageTitle(position: Int): String = when (getTabType(position)) {
        TabType.Live -> liveTabTitle
        TabType.Alerting -> alertingTabTitle
        TabType.Categories -> aroundMeTabTitle
    }

    /**
     * A new fragment instance is built on each call, and only the Live tab receives
     * hasOptionsModeChanged.
     */
    override fun getItem(position: Int): ITabFragment<out TabFragmentListener> = when (getTabType(position)) {
        TabType.Live -> LiveMenuFragment.newInstance(hasOptionsModeChanged)
        TabType.Alerting -> MyAlertingInfoFragment.newInstance()
        TabType.Categories -> BubbleMenuFragment.newInstance()
    }

    /**
     * After the base call, every fragment in the primary fragment's manager is cast to
     * ITabFragment and told true only if it is the primary one. Any other fragment type there
     * makes the cast throw. The container then requests a new layout pass.
     */
    override fun setPrimaryItem(container: ViewGroup, position: Int, fragmentObject: Any) {
        super.setPrimaryItem(container, position, fragmentObject)
        (fragmentObject as Fragment).fragmentManager?.fragments?.forEach { f ->
            (f as ITabFragment<*>).notifyIsDisplayed(fragmentObject == f)
        }
        container.requestLayout()
    }

    /**
     * This and each broadcast below cast every fragment of the adapter's manager to ITabFragment
     * and forward the event unchanged.
     */
    fun onUserConnected() {
        fragmentManager.fragments.forEach { f ->
            (f as ITabFragment<*>).onUserConnected()
        }
    }

    fun onSignInSuccess(type: String?) {
        fragmentManager.fragments.forEach { f ->
            (f as ITabFragment<*>).onSignInSuccess(type)
        }
    }

    fun onOrientationChanged() {
        fragmentManager.fragments.forEach { f ->
            (f as ITabFragment<*>).onOrientationChanged()
        }
    }

    fun refreshHomeAndWorkFavorite() {
        fragmentManager.fragments.forEach { f ->
            (f as ITabFragment<*>).refreshHomeAndWorkFavorite()
        }
    }

    fun onLocationPermissionResultGranted() {
        fragmentManager.fragments.forEach { f -> (f as ITabFragment<*>).onLocationPermissionResultGranted() }
    }

    fun onLocationPermissionResultNotGranted() {
        fragmentManager.fragments.forEach { f -> (f as ITabFragment<*>).onLocationPermissionResultNotGranted() }
    }
}
