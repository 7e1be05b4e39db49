/*
 * Drives the personalize-home screen. It fills the vehicle list from the inventory, restores the
 * selected transport mode, the favorites and the GPS-launch switch, and saves changes. onInit
 * prepares the list, requests the inventory with this presenter as the listener, then loads the
 * stored state. When stored preferences exist, a mode selection is saved through AuthViewModel,
 * and the companion handler turns each update state into view calls.
 */
package com.calvevel.app.pages.home.personalize

import android.content.Context
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.LifecycleOwner
import com.calvevel.account.model.AuthenticationConfiguration
import com.calvevel.account.model.Favorite
import com.calvevel.account.model.Preferences
import com.calvevel.account.model.UserDataConfiguration
import com.calvevel.account.repository.alert.IAlertRepository
import com.calvevel.account.repository.favorite.IFavoriteRepository
import com.calvevel.account.repository.preference.IPreferenceRepository
import com.calvevel.account.repository.user.IUserRepository
import com.calvevel.account.service.AuthenticationService
import com.calvevel.account.service.UserDataService
import com.calvevel.account.utils.extension.home
import com.calvevel.account.utils.extension.others
import com.calvevel.account.utils.extension.work
import com.calvevel.app.R
import com.calvevel.app.pages.accountsignup.PersonalizePreferencesHelper
import com.calvevel.app.pages.options.data.InventoryStoreJsonHelper
import com.calvevel.app.useraccount.AuthViewModel
import com.calvevel.app.useraccount.AuthenticationServicesUglyWrapper
import com.calvevel.app.useraccount.data.AccountCustomizationPreferencesDataSource
import com.calvevel.app.useraccount.data.State
import com.calvevel.utils.PreferencesHelper
import com.calvevel.webservices.resource.json.inventory.InventoryStoreJson
import com.calvevel.webservices.resource.json.inventory.TransportModeStoreJson
import kotlin.reflect.KClass

class PersonalizeHomePresenter(private var view: PersonalizedHomeView) :
        InventoryStoreJsonHelper.InventoryStoreJsonListener {

    companion object {
        /**
         * Living in the companion, one helper serves every presenter, and it is mutable so tests
         * can replace it.
         */
        @VisibleForTesting
        var helper: PersonalizePreferencesHelper = PersonalizePreferencesHelper

        /**
         * Progress shows loading, Error hides it and shows the generic error, and Complete hides
         * it. Success applies the mode but leaves loading visible until Complete arrives. A null
         * state changes nothing.
         */
        private fun handlePreferencesUpdate(presenter: PersonalizeHomePresenter, mt: TransportModeStoreJson, viewModel: AuthViewModel, state: State<Preferences>?) {
            if (state is State.Progress<*>) {
                presenter.view.displayLoading(true)
            } else if (state is State.Success<*>) {
                // Whether the switch is enabled depends on the mode id, while its checked value
                // comes from the stored gpsHomeLaunch setting.
                presenter.view.updateGpsHomeLaunch(PersonalizedHomeUtils.isGPSHomeLaunchEnabled(mt.id),
                        PreferencesHelper.getInstance(viewModel.getApplication()).gpsHomeLaunch)
                presenter.view.selectedTransportMode(mt)
            } else if (state is State.Error<*>) {
                presenter.view.displayLoading(false)
                presenter.view.displayError(R.string.unknown_error)
            } else if (state is State.Complete<*>) {
                presenter.view.displayLoading(false)
            }
        }
    }

    // Resolves the repository from the authentication services wrapper by its requested type
    private val preferenceRepository: IPreferenceRepository by lazy {
        val wrapper = AuthenticationServicesUglyWrapper
        // Since type is fixed to IPreferenceRepository::class, the match always takes the
        // preferencesRepository branch. Being lazy, the lookup runs on the first getPreferences
        // call.
        val type: KClass<*> = IPreferenceRepository::class
        when (type) {
            AuthenticationService::class -> wrapper.authenticationService as IPreferenceRepository
            UserDataService::class -> wrapper.userDataService as IPreferenceRepository
            AuthenticationConfiguration::class -> wrapper.authConfiguration as IPreferenceRepository
            UserDataConfiguration::class -> wrapper.userConfiguration as IPreferenceRepository
            IUserRepository::class -> wrapper.userRepository as IPreferenceRepository
            IFavoriteRepository::class -> wrapper.favoriteRepository as IPreferenceRepository
            IAlertRepository::class -> wrapper.alertRepository as IPreferenceRepository
            IPreferenceRepository::class -> wrapper.preferencesRepository
            AccountCustomizationPreferencesDataSource::class -> wrapper.account as IPreferenceRepository
            else -> throw IllegalStateException("Unable to inject the following type : ${IPreferenceRepository::class.java.simpleName}")
        }
    }

    fun getPreferences(): IPreferenceRepository {
        return preferenceRepository
    }

    fun onChangeGPSLaunch(context: Context, isChecked: Boolean) {
        // This only saves the flag; the view is not refreshed here.
        PreferencesHelper.getInstance(context).saveGPSHomeLaunch(isChecked)
    }

    fun onInit(context: Context) {
        // This runs ahead of the inventory request and loadHomeState, which fill and query the
        // vehicle list.
        view.initVehiclesList()
        helper.getInventory(context, this)
        loadHomeState(context)
    }

    override fun onInventoryRequestError() {
        view.displayError(R.string.unknown_error)
    }

    override fun onInventoryRequestSuccess(inventoryStoreJson: InventoryStoreJson) {
        val transportMode = inventoryStoreJson.transportMode
        // A response without transportMode is treated like a failed request. Otherwise only the
        // modes kept by filterFavorites are listed.
        if (transportMode == null)
            view.displayError(R.string.unknown_error)
        else
            view.fillVehiclesList(InventoryStoreJsonHelper.filterFavorites(transportMode))
    }

    fun onSelectedTransportMode(viewModel: AuthViewModel, transportMode: TransportModeStoreJson, lifeCycleOwner: LifecycleOwner) {
        // With stored preferences, the copy takes the chosen mode's id, or keeps the current
        // favoriteMode when that id is null. Without stored preferences, the result is null.
        val preferences = getPreferences().preferences?.let {
            it.copy(transportMode.id ?: it.favoriteMode)
        }
        if (preferences != null) {
            // Each emitted state goes to handlePreferencesUpdate along with the chosen mode.
            viewModel.updatePreferences(preferences).observe(lifeCycleOwner) { state ->
                handlePreferencesUpdate(this, transportMode, viewModel, state)
            }
        } else {
            // With no preferences to save, the selection and the GPS switch are applied directly
            // and nothing is persisted.
            view.updateGpsHomeLaunch(PersonalizedHomeUtils.isGPSHomeLaunchEnabled(transportMode.id),
                    PreferencesHelper.getInstance(viewModel.getApplication()).gpsHomeLaunch)
            view.selectedTransportMode(transportMode)
        }
    }

    private fun loadHomeState(context: Context) {
        val transportModeId = helper.getSelectedTransportModeId()
        // If the view has no mode with that id, nothing is selected, but the GPS switch is still
        // set from the id.
        view.getTransportModeById(transportModeId)?.let { view.selectedTransportMode(it) }
        val favorites = AuthenticationServicesUglyWrapper.favoriteRepository.favorites

        // Only the first other favorite flagged showHome is shown. When favorites is null, all
        // three values passed to fillFavorites are null.
        val others: Favorite? = favorites?.others?.firstOrNull { it.showHome }
        val address = favorites?.home?.address
        val workAddress = favorites?.work?.address
        view.fillFavorites(address, workAddress, others)
        view.updateGpsHomeLaunch(PersonalizedHomeUtils.isGPSHomeLaunchEnabled(transportModeId), PreferencesHelper.getInstance(context).gpsHomeLaunch)
    }
}
