/*
 * Drives the account-preferences signup screen. It fills the view from the passed-in home and work
 * addresses, or from the saved favorites when they are missing, and from the transport mode. It
 * loads the transport-mode inventory through the helper, whose answer comes back through the
 * listener callbacks to fill or fail the vehicle list. On validation it stores an
 * AccountPreferences built from the chosen mode, the favorites and optional default alerts. It
 * then either logs the user in or runs customization, and reports success or error to the view.
 */
package com.calvevel.app.pages.accountsignup

import android.content.Context
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.viewModelScope
import com.calvevel.account.model.Alert
import com.calvevel.account.model.Favorite
import com.calvevel.account.model.Preferences
import com.calvevel.account.utils.exception.LoginCanceled
import com.calvevel.account.utils.extension.home
import com.calvevel.account.utils.extension.work
import com.calvevel.app.R
import com.calvevel.app.pages.options.data.InventoryStoreJsonHelper
import com.calvevel.app.useraccount.AuthViewModel
import com.calvevel.app.useraccount.AuthenticationServicesUglyWrapper
import com.calvevel.app.useraccount.data.AccountCustomizationPreferencesDataSource
import com.calvevel.app.useraccount.data.AccountPreferences
import com.calvevel.app.util.FavoriteUtil
import com.calvevel.webservices.resource.json.inventory.InventoryStoreJson
import com.calvevel.webservices.resource.json.inventory.TransportModeStoreJson
import kotlinx.coroutines.launch

class PrepareAccountPreferencesPresenter(var view: PrepareAccountPreferencesView) :
    InventoryStoreJsonHelper.InventoryStoreJsonListener {

    companion object {
        /**
         * Kept as a replaceable var so tests can swap in another helper; onInit and
         * applyInitialState read it on every call.
         */
        @VisibleForTesting
        var helper: PersonalizePreferencesHelper =
            PersonalizePreferencesHelper

        /**
         * Both default alerts repeat on these five days, Monday to Friday.
         */
        val weekdays: List<Alert.Day> = listOf(
            Alert.Day.MONDAY,
            Alert.Day.TUESDAY,
            Alert.Day.WEDNESDAY,
            Alert.Day.THURSDAY,
            Alert.Day.FRIDAY
        )

        /**
         * Together with DEFAULT_MINUTE these give 08:00 for the home-to-work alert and 18:00 for
         * the work-to-home alert.
         */
        const val HOME_TO_WORK_HOUR = 8

        const val WORK_TO_HOME_HOUR = 18

        const val DEFAULT_MINUTE = 0

    }

    /**
     * Resolved on first use inside onValidate's coroutine.
     */
    private val dataSource: AccountCustomizationPreferencesDataSource by lazy {
        AuthenticationServicesUglyWrapper.account
    }

    /**
     * Sets up the alerting and vehicle-list views, then starts the inventory request, which
     * answers later through onInventoryRequestError or onInventoryRequestSuccess. Only then does
     * it apply the initial state; restoring is passed on as isNotFirstInit.
     */
    fun onInit(
        context: Context,
        home: String?,
        work: String?,
        selectedTransportMode: TransportModeStoreJson?,
        nextScreenAllowed: Boolean,
        restoring: Boolean
    ) {
        view.initAlerting()
        view.initVehiclesList()
        helper.getInventory(context, this)
        val favorites =
            AuthenticationServicesUglyWrapper.favoriteRepository.favorites
        // A null argument falls back to the address of the saved home (or work) favorite; if there
        // is none either, null reaches initView.
        val home = home
            ?: FavoriteUtil.getHomeFavorite(
                favorites
            )?.address
        val work = work
            ?: FavoriteUtil.getWorkFavorite(
                favorites
            )?.address
        applyInitialState(
            home,
            work,
            selectedTransportMode,
            nextScreenAllowed,
            restoring
        )
    }

    override fun onInventoryRequestError() {
        view.displayError(R.string.unknown_error)
    }

    override fun onInventoryRequestSuccess(inventoryStoreJson: InventoryStoreJson) {
        val transportModes = inventoryStoreJson.transportMode
        // A response without transport modes is shown as the same unknown error as a failed
        // request.
        if (transportModes == null) {
            view.displayError(R.string.unknown_error)
        } else {
            // Only the list filtered by filterFavorites reaches the view.
            view.fillVehiclesList(InventoryStoreJsonHelper.filterFavorites(transportModes))
        }
    }

    fun onSelectedTransportMode(transportMode: TransportModeStoreJson?) {
        // A non-null mode is highlighted with change set to true; alerting is refreshed with
        // animation even when the mode is null.
        transportMode?.let { view.selectedTransportMode(transportMode, true) }
        view.updateAlerting(transportMode, true)
    }

    /**
     * Stores the preferences, then settles login. A logged-out user is asked to log in through the
     * view's view model. A canceled login still counts as success, while any other exception goes
     * to validateAccountError. A user who is already logged in gets handleCustomization instead,
     * then success.
     */
    fun onValidate(
        favorites: List<Favorite>?,
        selectedTransportMode: TransportModeStoreJson?,
        withAlerts: Boolean,
        authViewModel: AuthViewModel,
        defaultHomeToWork: String,
        defaultWorkToHome: String
    ) {
        // The view model used for login is taken before the coroutine starts
        val loginAuthViewModel = view.authViewModel
        // viewModelScope ties this work to the view model's lifetime, so clearing that view model
        // cancels the save and the login.
        view.authViewModel.viewModelScope.launch {
            dataSource.account
            // Written before the login branch, so the preferences are stored whether or not the
            // user logs in; with withAlerts false both alert fields are null.
            dataSource.account =
                AccountPreferences(
                    createPreferences(selectedTransportMode),
                    favorites?.let { it.home },
                    favorites?.let { it.work },
                    createAlerts(
                        selectedTransportMode,
                        defaultHomeToWork,
                        defaultWorkToHome,
                        withAlerts
                    )?.let { it.home },
                    createAlerts(
                        selectedTransportMode,
                        defaultHomeToWork,
                        defaultWorkToHome,
                        withAlerts
                    )?.let { it.work }
                )
            if (!authViewModel.isLoggedIn()) {
                try {
                    loginAuthViewModel.login()
                    view.validateAccountSuccess()
                } catch (canceled: LoginCanceled) {
                    view.validateAccountSuccess()
                } catch (e: Exception) {
                    view.validateAccountError(e)
                }
            } else {
                authViewModel.handleCustomization()
                view.validateAccountSuccess()
            }
        }
    }

    /**
     * Only the transport mode is set: a null mode falls back to the id "voiture", and the other
     * five fields stay null.
     */
    private fun createPreferences(transportModeJson: TransportModeStoreJson?) = Preferences(
        transportModeJson?.id ?: "voiture", null, null, null, null, null
    )

    private fun createAlerts(
        transportModeJson: TransportModeStoreJson?,
        defaultHomeToWork: String?,
        defaultWorkToHome: String?,
        withAlerts: Boolean
    ): List<Alert>? {
        // Returns exactly two alerts, home-to-work then work-to-home, each active with an empty
        // uuid and empty favorite ids. The provider is the mode's first provider or "car", and a
        // null label becomes an empty string.
        return if (!withAlerts) null else listOf(
            Alert(
                uuid = "",
                activate = true,
                provider = transportModeJson?.providers?.firstOrNull() ?: "car",
                transportMode = transportModeJson?.id ?: "voiture",
                fromFavoriteId = "",
                toFavoriteId = "",
                label = defaultHomeToWork ?: "",
                type = Alert.Type.FROM_HOME_TO_WORK,
                day = weekdays,
                hour = HOME_TO_WORK_HOUR,
                minutes = DEFAULT_MINUTE
            ),
            Alert(
                uuid = "",
                activate = true,
                provider = transportModeJson?.providers?.firstOrNull() ?: "car",
                transportMode = transportModeJson?.id ?: "voiture",
                fromFavoriteId = "",
                toFavoriteId = "",
                label = defaultWorkToHome ?: "",
                type = Alert.Type.FROM_WORK_TO_HOME,
                day = weekdays,
                hour = WORK_TO_HOME_HOUR,
                minutes = DEFAULT_MINUTE
            ),
        )
    }

    /**
     * The cases are checked in order. An explicit mode wins and is shown with change false and
     * without animation. On a first init, the helper's saved mode id is looked up through the
     * view, and alerting animates even if the lookup finds nothing. On a restore with no mode,
     * alerting is updated with null.
     */
    private fun applyInitialState(
        home: String?,
        work: String?,
        selectedTransportMode: TransportModeStoreJson?,
        nextScreenAllowed: Boolean,
        isNotFirstInit: Boolean
    ) {
        view.initView(home, work, nextScreenAllowed)

        if (selectedTransportMode != null) {
            view.selectedTransportMode(selectedTransportMode, false)
            view.updateAlerting(selectedTransportMode)
        } else if (!isNotFirstInit) {
            val selectedTransportModeId = helper.getSelectedTransportModeId()
            val modeById =
                view.getTransportModeById(selectedTransportModeId)
            if (modeById != null) {
                view.selectedTransportMode(modeById, true)
            }
            view.updateAlerting(modeById, true)
        } else {
            view.updateAlerting(null)
        }
    }

}
