package com.calvevel.app.pages.home.footer

import com.calvevel.app.common.CalvevelBasePageFragment

/**
 * Base for each page in the home pager. The adapter casts managed fragments to this type to
 * broadcast events.
 */
abstract class ITabFragment<T : TabFragmentListener>(listenerClassName: Class<T>) : CalvevelBasePageFragment<T>(listenerClassName) {

    /**
     * Gets true for the primary tab and false for the others on each page change.
     */
    abstract fun notifyIsDisplayed(displayed: Boolean)

    abstract fun onLocationPermissionResultGranted()

    abstract fun onLocationPermissionResultNotGranted()

    /**
     * Notify user connected
     */
    abstract fun onUserConnected()

    /**
     * Call on a successfull connection
     */
    abstract  fun onSignInSuccess(type: String?)

    /**
     * Called when orientation changed so we can update layout if needed
     */
    abstract fun onOrientationChanged()

    /**
     * Allow to refresh the Home and work
     */
    abstract fun refreshHomeAndWorkFavorite()



}
