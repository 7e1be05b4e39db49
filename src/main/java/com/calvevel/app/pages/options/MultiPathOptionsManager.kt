/*
 * Runs the multipath options page. It puts MultiPathOptionsFragment in the main content container
 * and, on a GPS link click, adds MultiPathOptionsGPSFragment on top of it. Both fragments are
 * found by their class name used as a tag in the core's supportFragmentManager. A back press first
 * removes a visible GPS page, then goes to the options fragment, and the header back falls through
 * to mCoreInterface.performBack(). The three flags are saved in onSaveInstanceState and restored
 * in onRestoreInstanceState. prepareInterfaceDisplay uses them to rebuild the same stack with
 * matching animations.
 */
package com.calvevel.app.pages.options

import android.os.Bundle
import androidx.fragment.app.FragmentTransaction
import com.calvevel.app.CoreInterface
import com.calvevel.app.R
import com.calvevel.app.common.CalvevelBasePageManager
import com.calvevel.app.common.miscellaneous.TransverseDataHolder
import com.calvevel.app.map.MapFragment
import com.calvevel.app.util.UiInteractionInterceptor

class MultiPathOptionsManager : CalvevelBasePageManager, MultiPathOptionsFragmentListener, MultiPathOptionsFragmentGPSListener {

    /**
     * When true, the page slides in and out on the right instead of dropping down and sliding up,
     * and isDrawerNeeded returns true.
     */
    private var fromLateralMenu: Boolean = false
    private var fromLiveMenu: Boolean = false
    /**
     * Only onRestoreInstanceState can make this true, when the GPS page was visible at save time.
     * prepareInterfaceDisplay then adds that page again.
     */
    private var gpsOptions: Boolean = false

    /**
     * Constructor
     * @param coreListener The core interface object
     */
    constructor(coreListener: CoreInterface) : super(coreListener)

    constructor(coreListener: CoreInterface, fromLateralMenu: Boolean, fromLiveMenu: Boolean) : this(coreListener) {
        this.fromLateralMenu = fromLateralMenu
        this.fromLiveMenu = fromLiveMenu
        this.gpsOptions = false
    }

    override fun getPage(): PAGE {
        return PAGE.MULTIPATH_OPTIONS
    }

    override fun prepareMapDisplay(mapFragment: MapFragment) {
        displayDefaultBackgroundPOI()
    }

    override fun onMapReady(mapFragment: MapFragment) {
        // Do nothing
    }

    override fun shouldDisablePolylineAdditionalLayers(): Boolean {
        return false
    }

    override fun onOrientationChanged() {
        // Do nothing
    }

    override fun prepareInterfaceDisplay(transaction: FragmentTransaction, transverseData: TransverseDataHolder?) {
        // Add the options page if not already added (useful for screen rotation)
        if (findMultiPathOptionsFragment() == null) {
            // The first setCustomAnimations gives the replace its enter animation. The second one
            // only affects operations added later in the same transaction, such as the GPS add
            // below, which gets no enter animation and a fade-out exit.
            transaction
                .setCustomAnimations(if (fromLateralMenu) R.anim.cui_enter_from_right else R.anim.cui_slide_drop_down, 0)
                .replace(R.id.main_content_container, MultiPathOptionsFragment.newInstance(fromLateralMenu, fromLiveMenu),
                    MultiPathOptionsFragment::class.java.name)
                .setCustomAnimations(0, android.R.anim.fade_out)
        }

        // In case we were on the gps settings page
        if (gpsOptions && findGpsFragment() == null) {
            // add rather than replace keeps the options page underneath, so removing the GPS page
            // shows it again.
            transaction.add(R.id.main_content_container, MultiPathOptionsGPSFragment.newInstance(),
                MultiPathOptionsGPSFragment::class.java.name)
        }

    }

    override fun manageMapDisplay(isInFullScreen: Boolean, noAnimation: Boolean, displayAlternativeRoutes: Boolean) {
        // Do nothing
    }

    override fun prepareInterfaceClear(transaction: FragmentTransaction, isPerformingBack: Boolean) {
        val gpsFragment = findGpsFragment()
        if (gpsFragment != null) {
            // The GPS page is removed before the options page, and both use the same exit
            // animation chosen by fromLateralMenu.
            transaction.setCustomAnimations(0, if (fromLateralMenu) R.anim.cui_exit_to_right else R.anim.cui_slide_out_up).remove(gpsFragment)
        }
        val multiPathOptionsFragment = findMultiPathOptionsFragment()
        if (multiPathOptionsFragment != null) {
            transaction.setCustomAnimations(0, if (fromLateralMenu) R.anim.cui_exit_to_right else R.anim.cui_slide_out_up).remove(multiPathOptionsFragment)
        }
    }

    override fun handleBackPressed(): Boolean {
        // A visible GPS page takes the back press by being removed, and the options page is left
        // as it is.
        if (removeGpsFragmentIfVisible()) {
            return true
        }
        val multiPathOptionsFragment = findMultiPathOptionsFragment()
        // Returns false when the options fragment is missing or does not take the back press.
        // onHeaderBackPressed then leaves it to the core.
        return multiPathOptionsFragment != null && multiPathOptionsFragment.handleBackPressed()
    }

    override fun onLocationPermissionResult(resultCode: Int) {
        // Nothing to do
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        fromLateralMenu = savedInstanceState.getBoolean(FROM_LATERAL_MENU_KEY)
        fromLiveMenu = savedInstanceState.getBoolean(FROM_LIVE_MENU_KEY)
        gpsOptions = savedInstanceState.getBoolean(GPS_OPTIONS_KEY)

    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean(FROM_LATERAL_MENU_KEY, fromLateralMenu)
        outState.putBoolean(FROM_LIVE_MENU_KEY, fromLiveMenu)

        // Check the presence of the GpsSettings fragment
        val gpsFragment = findGpsFragment()
        // Saves true only when the GPS page is added and isVisible. A GPS page that is added but
        // hidden or has no view is not restored.
        outState.putBoolean(GPS_OPTIONS_KEY, gpsFragment != null && gpsFragment.isVisible)
    }

    override fun getDescriptionForCrash(descriptionBuilder: StringBuilder) {
        // Add here any additional information that can be useful in the crash description
    }

    override fun onGPSLinkClick() {
        showGpsFragment()
    }

    override fun onHeaderBackPressed() {
        if (!handleBackPressed()) {
            mCoreInterface.performBack()
        }
    }

    override fun isDrawerNeeded(): Boolean {
        return fromLateralMenu
    }

    override fun onDisconnectUserAccount() {
        mCoreInterface.onDisconnectUserAccount()
    }

    /**
     * Display global GPS settings page
     */
    private fun showGpsFragment() {
        // The page is added without a back stack entry, so it is only removed by
        // removeGpsFragmentIfVisible or prepareInterfaceClear.
        mCoreInterface.supportFragmentManager.beginTransaction()
            .setCustomAnimations(R.anim.cui_enter_from_right, R.anim.cui_exit_to_left)
            .add(R.id.main_content_container, MultiPathOptionsGPSFragment.newInstance(), MultiPathOptionsGPSFragment::class.java.name)
            .commitAllowingStateLoss()
    }

    /**
     * @return the options fragment. Null it can not be found
     */
    private fun findMultiPathOptionsFragment(): MultiPathOptionsFragment? {
        // as? yields null both when no fragment has this tag and when the tagged fragment has
        // another type.
        return mCoreInterface.supportFragmentManager.findFragmentByTag(MultiPathOptionsFragment::class.java.name) as? MultiPathOptionsFragment
    }

    /**
     * @return the GPS options fragment. Null it can not be found
     */
    private fun findGpsFragment(): MultiPathOptionsGPSFragment? {
        return mCoreInterface.supportFragmentManager.findFragmentByTag(MultiPathOptionsGPSFragment::class.java.name) as? MultiPathOptionsGPSFragment
    }


    /**
     * Remove gps fragment if visible
     *
     * @return true if the fragment was removed, false else
     */
    private fun removeGpsFragmentIfVisible(): Boolean {
        val gpsFragment = findGpsFragment()
        // isVisible needs the fragment to be added, not hidden and with a shown view. A GPS page
        // in any other state is left for the options page to handle.
        if (gpsFragment != null && gpsFragment.isVisible) {
            mCoreInterface.supportFragmentManager.beginTransaction()
                .setCustomAnimations(0, R.anim.cui_exit_to_right).remove(gpsFragment).commitAllowingStateLoss()
            return true
        }
        return false
    }

    override fun onMultiPathOptionsFragmentReady() {
        // Enable UI When Multi Path Options.
        UiInteractionInterceptor.enableUiInteraction()
    }

    override fun validate(optionsHasUpdated: Boolean, transportModeOptionsHasUpdated: Boolean) {
        mCoreInterface.updateMultiPathOptions(optionsHasUpdated, transportModeOptionsHasUpdated)
    }

    override fun onArrivalReachedOutSideGPS() {
        // Nothing to do
    }

    companion object {
        const val TAG = "MultiPathOptionsManager"
        /**
         * Each key is prefixed with TAG, for example "MultiPathOptionsManager.FromLateralMenu", to
         * keep it apart from other keys in the same Bundle.
         */
        const val FROM_LATERAL_MENU_KEY = "$TAG.FromLateralMenu"
        const val FROM_LIVE_MENU_KEY = "$TAG.FromLiveMenu"
        const val GPS_OPTIONS_KEY = "$TAG.GPSOptions"
    }

}
