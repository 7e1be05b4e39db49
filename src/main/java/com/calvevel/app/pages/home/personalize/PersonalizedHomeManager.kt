/*
 * Runs the personalize-home page. It shows or removes a single PersonalizedHomeFragment, which it
 * finds in the fragment manager under its class name as tag, and passes the fragment's favorite
 * and back requests on to the core interface. prepareInterfaceDisplay adds the fragment with a
 * slide-in animation when none exists. prepareInterfaceClear removes it, and both work inside a
 * transaction that the caller owns. After a favorite is saved, the fragment reloads its favorites
 * if it is present. Most of the remaining page callbacks are empty or return false.
 */
package com.calvevel.app.pages.home.personalize

import android.os.Bundle
import androidx.fragment.app.FragmentTransaction
import com.calvevel.account.model.Favorite
import com.calvevel.app.CoreInterface
import com.calvevel.app.R
import com.calvevel.app.common.CalvevelBasePageFragment
import com.calvevel.app.common.CalvevelBasePageManager
import com.calvevel.app.common.miscellaneous.TransverseDataHolder
import com.calvevel.app.map.MapFragment
import com.calvevel.app.stats.StatsBuilder
import com.calvevel.app.stats.StatsPage
import com.calvevel.app.useraccount.data.CalvevelFavoriteType
import com.calvevel.app.util.UiInteractionInterceptor

class PersonalizedHomeManager(coreListener: CoreInterface) : CalvevelBasePageManager(coreListener), PersonalizeHomeFragmentListener {

    /**
     * The lookup depends on the tag given in prepareInterfaceDisplay. Under any other tag this
     * returns null, so saving a favorite would not refresh the fragment and clearing the page
     * would not remove it.
     */
    private fun findPersonalizedHomeFragment(): PersonalizedHomeFragment? {
        return mCoreInterface.supportFragmentManager.findFragmentByTag(PersonalizedHomeFragment::class.java.name) as? PersonalizedHomeFragment
    }

    override fun getDescriptionForCrash(descriptionBuilder: StringBuilder?) {
    }

    override fun getPage(): PAGE {
        return PAGE.PERSONALIZE_HOME
    }

    /**
     * Only the home-page favorite type sends a click stat. Every type then opens the favorite
     * editor with no current address.
     */
    override fun onAddFavoriteRequested(favoriteType: CalvevelFavoriteType) {
        if (favoriteType == CalvevelFavoriteType.HOME_PAGE) {
            StatsBuilder()
                .setScopeContext(StatsPage.Personnaliser)
                .sendClickStat(R.id.add_address_home_page)
        }
        mCoreInterface.openEditFavorite(null, favoriteType, null)
    }

    override fun onEditFavoriteRequested(currentAddress: String?, favoriteType: CalvevelFavoriteType) {
        mCoreInterface.openEditFavorite(currentAddress, favoriteType, null)
    }

    override fun onFavoriteChanged(favorite: Favorite) {}

    override fun onFavoriteSaved() {
        // Does nothing when the fragment is not currently in the fragment manager.
        findPersonalizedHomeFragment()?.refreshFavorites()
    }

    override fun onHeaderBackPressed() {
        mCoreInterface.onHeaderBackPressed()
    }

    /**
     * Only registers the removal on the caller's transaction. Nothing changes on screen until the
     * caller commits it.
     */
    override fun prepareInterfaceClear(transaction: FragmentTransaction, isPerformingBack: Boolean) {
        findPersonalizedHomeFragment()?.let { transaction.remove(it) }
    }

    override fun prepareInterfaceDisplay(transaction: FragmentTransaction, transverseData: TransverseDataHolder?) {
        // UI interaction is turned back on before the fragment is reused or created.
        UiInteractionInterceptor.enableUiInteraction()

        var personalizedHomeFragment: PersonalizedHomeFragment? = findPersonalizedHomeFragment()
        // A new fragment replaces whatever the main container holds and is tagged with its class
        // name so later lookups find it. An existing fragment only gets this manager set again as
        // its listener.
        if (personalizedHomeFragment == null) {
            // New fragment
            personalizedHomeFragment = PersonalizedHomeFragment.newInstance()
            transaction.setCustomAnimations(R.anim.cui_enter_from_right, 0).replace(R.id.main_content_container, personalizedHomeFragment, PersonalizedHomeFragment::class.java.name)
        } else {
            personalizedHomeFragment.setListener(this)
        }
    }

    override fun onArrivalReachedOutSideGPS() {

    }

    override fun handleBackPressed(): Boolean {
        return false
    }

    override fun manageMapDisplay(isInFullScreen: Boolean, noAnimation: Boolean, displayAlternativesRoutes: Boolean) {

    }

    override fun onLocationPermissionResult(resultCode: Int) {}

    override fun isDrawerNeeded(): Boolean {
        return false
    }

    override fun onMapReady(mapFragment: MapFragment?) {

    }

    override fun shouldDisablePolylineAdditionalLayers(): Boolean {
        return false
    }

    override fun onOrientationChanged() {}

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {}

    override fun onSaveInstanceState(outState: Bundle?) {}
}
