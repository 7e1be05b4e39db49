/*
 * Adds and removes the home tab footer fragment through fragment transactions supplied by the
 * caller, and forwards events to that fragment while it is attached. The fragment is found by its
 * class-name tag in the core fragment manager. Most forwarding calls return null and do nothing
 * when no footer is attached, and onBackPressed returns false. Transactions are only filled in
 * here, and the caller must commit them. isFooterDisplayed records the last show or hide request
 * and gates refreshFooterTabs.
 */
package com.calvevel.app.pages.home

import android.os.Handler
import android.view.ViewTreeObserver
import androidx.fragment.app.FragmentTransaction
import com.calvevel.app.CoreInterface
import com.calvevel.app.R
import com.calvevel.app.pages.home.footer.HomeTabsFooterFragment
import com.calvevel.app.pages.home.footer.HomeTabsFooterFragmentListener
import com.calvevel.app.pages.home.footer.Tab

/**
 * Manages display of footer (HomeTabsFooterFragment)
 */
class FooterHelper(private val coreInterface: CoreInterface) {

    val handler = Handler()
    /**
     * This is set when show or hide is requested, before the caller commits the transaction, so it
     * can run ahead of the fragment manager's actual state.
     */
    var isFooterDisplayed = false

    fun onBackPressed(): Boolean {
        return getFooterTabsFragment()?.onBackPressed() ?: false
    }

    @JvmOverloads
    fun replace(transaction: FragmentTransaction, selectTab: Tab? = null, hasOptionsModeChanged: Boolean = false, restoring: Boolean) {
        showFooter(transaction, selectTab, hasOptionsModeChanged, restoring)
    }

    fun onPrepareClear(transaction: FragmentTransaction) {
        hideFooter(transaction)
    }

    fun remove(transaction: FragmentTransaction) {
        hideFooter(transaction)
    }

    private fun showFooter(transaction: FragmentTransaction, selectTab: Tab?, hasOptionsModeChanged: Boolean, restoring: Boolean) {
        isFooterDisplayed = true
        val fragment = getFooterTabsFragment()
        // A new footer is created only when none is found or the found one is being removed. If a
        // live footer exists, the transaction is left untouched, and selectTab,
        // hasOptionsModeChanged and restoring are not applied to it.
        if (fragment == null || fragment.isRemoving) {
            val tabsFragment = HomeTabsFooterFragment.newInstance(selectTab, hasOptionsModeChanged, restoring)
            transaction
                    .setCustomAnimations(R.anim.cui_enter_slide_up, R.anim.cui_exit_slide_down)
                    .replace(R.id.core_footer_tabs_container, tabsFragment, HomeTabsFooterFragment::class.java.name)
        }
    }

    private fun hideFooter(transaction: FragmentTransaction) {
        isFooterDisplayed = false
        // Uses the same tag lookup as getFooterTabsFragment, but without the cast.
        val fragment = coreInterface.supportFragmentManager.findFragmentByTag(HomeTabsFooterFragment::class.java.name)
        if (fragment != null) {
            // An enter animation of 0 means only the slide-down exit plays. The shadow is hidden
            // only when a footer was actually found.
            transaction
                    .setCustomAnimations(0, R.anim.cui_exit_slide_down)
                    .remove(fragment)
            //Hide shadow under footer
            coreInterface.displayFooterShadow(false)
        }
    }

    fun selectTab(tab: Tab): Unit? = getFooterTabsFragment()?.selectTab(tab)

    fun refreshFooterTabs(listener: HomeTabsFooterFragmentListener) {
        // When no footer is displayed, listener.onFooterReady is never called.
        if (isFooterDisplayed) {
            val root = coreInterface.contentContainer
            // The listener removes itself on its first callback, so the height update and
            // onFooterReady run once per call.
            root.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    root.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    getFooterTabsFragment()?.updateFooterHeight()
                    listener.onFooterReady()
                }
            })
            // This forces a layout pass, so the listener is called even if nothing else changes
            // the layout.
            root.requestLayout()
        }
    }

    fun refreshHomeAndWorkFavorite(): Unit? = getFooterTabsFragment()?.adapter?.refreshHomeAndWorkFavorite()

    fun onLocationPermissionResultGranted(): Unit? = getFooterTabsFragment()?.onLocationPermissionResultGranted()

    fun onLocationPermissionResultNotGranted(): Unit? = getFooterTabsFragment()?.onLocationPermissionResultNotGranted()

    fun onUserConnected(): Unit? = getFooterTabsFragment()?.onUserConnected()

    fun onOrientationChanged(): Unit? = getFooterTabsFragment()?.onOrientationChanged()

    fun getFooterTabsFragment(): HomeTabsFooterFragment? {
        // A missing tag yields null through the nullable cast.
        return coreInterface.supportFragmentManager.findFragmentByTag(HomeTabsFooterFragment::class.java.name) as HomeTabsFooterFragment?
    }

    fun getCurrentSelectedTab(): Tab? {
        return getFooterTabsFragment()?.getCurrentTab()
    }

    fun notifyIsDisplayed(): Unit? = getFooterTabsFragment()?.notifyIsDisplayed()
}
