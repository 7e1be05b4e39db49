/*
 * Connects the favorites page to the app core by adding or reusing MyFavoritesFragment in the main
 * content container. It also turns the fragment's listener calls into core navigation. The
 * fragment is looked up again each time by its class-name tag through the support fragment
 * manager. Display and clear therefore depend on the replace call using that same tag. Most other
 * page hooks are empty or return fixed values.
 */
package com.calvevel.app.pages.favorites

import android.os.Bundle
import androidx.fragment.app.FragmentTransaction
import com.calvevel.app.CoreInterface
import com.calvevel.app.R
import com.calvevel.app.common.CalvevelBasePageManager
import com.calvevel.app.common.miscellaneous.TransverseDataHolder
import com.calvevel.app.map.MapFragment
import com.calvevel.app.useraccount.data.CalvevelFavoriteType
import com.calvevel.app.util.UiInteractionInterceptor
import com.calvevel.webservices.resource.model.dao.CalvevelLocation

/**
 * Class used to manage my favorites page of the app.
 * It contains the method to update UI with a specific set of parameters.
 */
class MyFavoritesManager(coreListener: CoreInterface) : CalvevelBasePageManager(coreListener), MyFavoritesFragmentListener {

    override fun prepareInterfaceDisplay(transaction: FragmentTransaction,
                                         transverseData: TransverseDataHolder?) {
        UiInteractionInterceptor.enableUiInteraction()
        val favoritesFragment = favoritesFragment
        // On first display a fresh fragment replaces the container content, with an enter
        // animation and no exit animation. When one is already attached, it is reused and only
        // reconnected to this manager as its listener.
        if (favoritesFragment == null) {
            transaction.setCustomAnimations(R.anim.cui_enter_from_right, 0)
                    .replace(R.id.main_content_container, MyFavoritesFragment.newInstance(), MyFavoritesFragment::class.java.name)
        } else {
            favoritesFragment.setListener(this)
        }
    }

    override fun prepareInterfaceClear(transaction: FragmentTransaction, isPerformingBack: Boolean) {
        val favoritesFragment = favoritesFragment
        // When no fragment is attached there is nothing to remove, and the transaction is left
        // unchanged.
        if (favoritesFragment != null) {
            transaction.remove(favoritesFragment)
        }
    }

    override fun getPage(): PAGE = PAGE.MY_FAVORITES

    override fun onFavoriteSelected(location: CalvevelLocation, type: CalvevelFavoriteType) {
        mCoreInterface.openFavorite(location, type)
    }

    override fun onAddFavoriteRequested(type: CalvevelFavoriteType) {
        // Adding is routed as an edit with no current address.
        mCoreInterface.openEditFavorite(null, type, null)
    }

    override fun onEditFavoriteRequested(currentAddress: String?, type: CalvevelFavoriteType) {
        mCoreInterface.openEditFavorite(currentAddress, type, null)
    }

    /**
     * The safe cast yields null both when no fragment has the tag and when the tagged fragment is
     * of another type.
     */
    private val favoritesFragment: MyFavoritesFragment?
        private get() = mCoreInterface.supportFragmentManager.findFragmentByTag(MyFavoritesFragment::class.java.name) as? MyFavoritesFragment

    override fun onHeaderBackPressed() {
        mCoreInterface.onHeaderBackPressed()
    }

    override fun getDescriptionForCrash(descriptionBuilder: StringBuilder?) {}

    override fun handleBackPressed(): Boolean {
        // Returning false means this page does not consume the back press.
        return false
    }

    override fun isDrawerNeeded(): Boolean {
        return true
    }

    override fun manageMapDisplay(isInFullScreen: Boolean, noAnimation: Boolean, displayAlternativesRoutes: Boolean) {}

    override fun onArrivalReachedOutSideGPS() {}

    override fun onLocationPermissionResult(resultCode: Int) {}

    override fun onMapReady(mapFragment: MapFragment?) {}

    override fun onOrientationChanged() {}

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {}

    override fun onSaveInstanceState(outState: Bundle?) {}

    override fun shouldDisablePolylineAdditionalLayers(): Boolean {
        return false
    }
}
