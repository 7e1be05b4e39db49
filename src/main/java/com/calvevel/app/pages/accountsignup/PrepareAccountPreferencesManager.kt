/*
 * Runs the account-signup preferences page, collecting home and work favorites, a transport mode
 * and an alerting flag from its fragment. Each choice is stored in dataManager, and favorite and
 * transport changes then re-evaluate whether the next screen is allowed. The fragment is found by
 * its class-name tag, so every update is skipped while it is not attached, but the stored data is
 * kept. dataManager is parcelled into and out of the saved state, and prepareInterfaceDisplay
 * either creates the fragment from it or restores an existing one.
 */
package com.calvevel.app.pages.accountsignup

import android.os.Bundle
import androidx.fragment.app.FragmentTransaction
import com.calvevel.account.model.Favorite
import com.calvevel.account.utils.extension.home
import com.calvevel.account.utils.extension.work
import com.calvevel.app.CoreInterface
import com.calvevel.app.R
import com.calvevel.app.common.CalvevelBasePageManager
import com.calvevel.app.common.miscellaneous.TransverseDataHolder
import com.calvevel.app.map.MapFragment
import com.calvevel.app.useraccount.data.CalvevelFavoriteType
import com.calvevel.app.util.FavoriteUtil
import com.calvevel.app.util.UiInteractionInterceptor
import com.calvevel.webservices.resource.json.inventory.TransportModeStoreJson

class PrepareAccountPreferencesManager(coreListener: CoreInterface) : CalvevelBasePageManager(coreListener),
    PrepareAccountPreferencesFragmentListener {

    companion object {
        const val TAG = "PrepareAccountPreferencesManager"
        /**
         * Bundle key under which onSaveInstanceState parcels dataManager and
         * onRestoreInstanceState reads it back.
         */
        const val DATA_MANAGER = "PrepareAccountPreferencesManager.DataManager"
    }

    /**
     * Holds all of the page's choices; onRestoreInstanceState replaces the whole object, so
     * references to an earlier instance go stale.
     */
    var dataManager: PrepareAccountPreferencesDataManager = PrepareAccountPreferencesDataManager()

    override fun getPage(): PAGE = PAGE.PREPARE_ACCOUNT_SIGNUP

    override fun getDescriptionForCrash(descriptionBuilder: StringBuilder?) {}

    override fun handleBackPressed(): Boolean = false

    override fun isDrawerNeeded(): Boolean = false

    override fun manageMapDisplay(isInFullScreen: Boolean, noAnimation: Boolean, displayAlternativesRoutes: Boolean) {}

    override fun onArrivalReachedOutSideGPS() {}

    override fun onFavoriteSaved() {}

    override fun onLocationPermissionResult(resultCode: Int) {}

    override fun onMapReady(mapFragment: MapFragment?) {}

    override fun onOrientationChanged() {}

    override fun shouldDisablePolylineAdditionalLayers(): Boolean = false

    // PrepareAccountPreferencesFragmentListener

    override fun onValidateSuccess() {
        mCoreInterface.backToHome(true)
    }

    override fun openEditFavorite(currentAddress: String, favoriteType: CalvevelFavoriteType) {
        // HOME and WORK seed the builder with the matching current entry, which is null when no
        // favorites exist yet; other types build from null with no type set.
        val favorite = when (favoriteType) {
            CalvevelFavoriteType.HOME -> FavoriteUtil.Builder(dataManager.userFavorite?.home).setType(Favorite.Type.HOME).build()
            CalvevelFavoriteType.WORK -> FavoriteUtil.Builder(dataManager.userFavorite?.work).setType(Favorite.Type.WORK).build()
            else -> FavoriteUtil.Builder(null).build()
        }
        mCoreInterface.openEditFavorite(currentAddress, favoriteType, favorite)
    }

    override fun transportModeSelected(selectedTransportMode: TransportModeStoreJson) {
        dataManager.transportMode = selectedTransportMode
        updateNextScreenAllowed()
    }

    override fun onFavoriteChanged(favorite: Favorite) {
        // Works on a copy, or on an empty list when there are no favorites yet, and then assigns
        // it back, so userFavorite is replaced rather than mutated.
        val list = dataManager.userFavorite?.toMutableList() ?: mutableListOf()
        when (favorite.type) {
            Favorite.Type.HOME -> {
                // The previous entry found by the extension is removed before the new one is
                // added, so it is replaced instead of duplicated; other types leave the list
                // unchanged.
                list.home?.let { list.remove(it) }
                list.add(favorite)
            }
            Favorite.Type.WORK -> {
                list.work?.let { list.remove(it) }
                list.add(favorite)
            }
            else -> {}
        }
        dataManager.userFavorite = list

        findPreferencesFragment()?.updateFavorite(favorite)
        updateNextScreenAllowed()
    }

    override fun enableAlerting(enable: Boolean) {
        // Only stored here; it is read when validateScreen passes it to the fragment.
        dataManager.enableAlerting = enable
    }

    override fun validateScreen() {
        // The fragment validates the current choices; if it is not attached, nothing happens.
        findPreferencesFragment()?.validateScreen(
            dataManager.userFavorite,
            dataManager.transportMode,
            dataManager.enableAlerting
        )
    }

    override fun onHeaderBackPressed() {
        mCoreInterface.onHeaderBackPressed()
    }

    /**
     * Uses the same tag that prepareInterfaceDisplay gives the fragment in replace; returns null
     * when the fragment is absent or of another type.
     */
    private fun findPreferencesFragment() =
        mCoreInterface.supportFragmentManager.findFragmentByTag(PrepareAccountPreferencesFragment::class.java.name) as? PrepareAccountPreferencesFragment

    override fun prepareInterfaceClear(transaction: FragmentTransaction, isPerformingBack: Boolean) {
        findPreferencesFragment()?.let { transaction.remove(it) }
    }

    override fun prepareInterfaceDisplay(
        transaction: FragmentTransaction,
        transverseData: TransverseDataHolder?
    ) {
        UiInteractionInterceptor.enableUiInteraction()
        var fragment = findPreferencesFragment()
        // Creates a fragment only when none is attached; a reused one gets this manager as its
        // listener again and is restored from dataManager.
        if (fragment == null) {
            fragment = PrepareAccountPreferencesFragment.newInstance(
                dataManager.userFavorite?.work?.address,
                dataManager.userFavorite?.home?.address,
                dataManager.transportMode,
                hasHomeAndWorkAddresses()
            )
            // Slides the fragment in from the right; 0 means no exit animation for the replaced
            // content.
            transaction.setCustomAnimations(R.anim.cui_enter_from_right, 0).replace(R.id.main_content_container, fragment, PrepareAccountPreferencesFragment::class.java.name)
        } else {
            fragment.setListener(this)
            fragment.restore(
                dataManager.userFavorite?.home?.address,
                dataManager.userFavorite?.work?.address,
                dataManager.transportMode,
                hasHomeAndWorkAddresses(),
                true
            )
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        // If the bundle lacks the key, a fresh, empty data manager is used.
        dataManager = savedInstanceState.getParcelable<PrepareAccountPreferencesDataManager>(DATA_MANAGER)
            ?: PrepareAccountPreferencesDataManager()
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        // With a null bundle, nothing is saved.
        outState?.putParcelable(DATA_MANAGER, dataManager)
    }

    private fun updateNextScreenAllowed() {
        findPreferencesFragment()?.allowNextScreen(hasHomeAndWorkAddresses())
    }

    private fun hasHomeAndWorkAddresses(): Boolean {
        val home = dataManager.userFavorite?.home?.address
        val work = dataManager.userFavorite?.work?.address
        // Both addresses must be non-null and non-empty; for example, home "a" with work "" gives
        // false, which keeps the next screen blocked.
        return !home.isNullOrEmpty() && !work.isNullOrEmpty()
    }
}
