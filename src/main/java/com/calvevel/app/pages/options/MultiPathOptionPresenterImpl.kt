/*
 * Saves the options screen's choices and reports the outcome to an attached view. saveData first
 * stores a changed transport mode in the inventory store and logs a stats event. It then either
 * sends the preferences to the user account and passes each request state to the view, or, when
 * logged out, writes them to local preferences and reports success at once. A view must be
 * attached for any feedback to arrive; calls made while detached still do their work but show
 * nothing.
 */
package com.calvevel.app.pages.options

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.calvevel.account.model.Preferences
import com.calvevel.app.R
import com.calvevel.app.pages.options.data.InventoryStoreJsonHelper
import com.calvevel.app.stats.CalvevelStatsManager
import com.calvevel.app.stats.StatsBuilder
import com.calvevel.app.useraccount.AuthViewModel
import com.calvevel.app.useraccount.AuthenticationServicesUglyWrapper
import com.calvevel.app.useraccount.data.State
import com.calvevel.utils.PreferencesHelper
import javax.inject.Inject

class MultiPathOptionPresenterImpl @Inject constructor(
    private val context: Context,
    private val inventoryStore: InventoryStoreJsonHelper,
    private val statsManager: CalvevelStatsManager
) : MultiPathOptionContract.Presenter {

    /**
     * Null while no view is attached. Every callback goes through it with a safe call, so results
     * that arrive after detach are dropped.
     */
    private var view: MultiPathOptionContract.View? = null

    /**
     * Notify the view of loading, success or error depending on the state of the user update request
     *
     * @param state state to handle
     */
    private fun handleUserUpdateState(transportModeChanged: Boolean, state: State<*>) {
        when (state) {
            // State ask Progress
            is State.Progress<*> -> {
                view?.showLoading()
            }
            // State ask Success
            is State.Success<*> -> {
                view?.showSuccess(
                    optionsHasUpdated = true,
                    transportModeOptionsHasUpdated = transportModeChanged
                )
            }
            // State ask Error
            is State.Error<*> -> {
                view?.showError(true)
            }
            // Complete follows Success and asks nothing of the view
            is State.Complete<*> -> {}
        }
    }

    override fun attachView(view: MultiPathOptionContract.View) {
        this.view = view
    }

    override fun detachView(view: MultiPathOptionContract.View) {
        // Compares by identity, so a late detach from an old view does not drop a newer view that
        // has already attached.
        if (this.view === view) this.view = null
    }

    /**
     * Does no disconnection work itself and only runs the callback at once.
     */
    override fun disconnectUser(callback: () -> Unit) {
        callback.invoke()
    }

    override fun requestShowAccountTips() {
        // Tips are shown only to users who are not logged in.
        if (!AuthenticationServicesUglyWrapper.authenticationService.authenticationState.isLoggedIn) {
            view?.showAccountTips()
        }
    }

    override fun saveData(
        uiState: MultiPathOptionsUIState,
        getUpdatedUserPref: () -> Preferences,
        authViewModel: AuthViewModel,
        lifecycleOwner: LifecycleOwner
    ) {
        // Computed before the store is updated below. Checking afterwards would compare the new
        // mode with itself and miss the change.
        val selectedTransportModeChanged =
            inventoryStore.multiPathTransportModesHolder.selectedTransportMode != uiState.selectedTransportMode
        if (selectedTransportModeChanged) {
            inventoryStore.multiPathTransportModesHolder.setSelectedTransportMode(
                uiState.selectedTransportMode)
            // Logs the click only when the mode changed. The mode id is forced non-null, so a mode
            // without an id throws here.
            statsManager.processOnView(
                StatsBuilder()
                    .setPrefMode(uiState.selectedTransportMode.id!!),
                R.id.path_option_transport,
                CalvevelStatsManager.ViewAction.SEND_CLICK
            )
        }

        // Logged-in users save through their account. The change flag is passed to
        // handleUserUpdateState, which shows loading, success or an account error as the request
        // moves on. Local preferences are not written in this branch.
        if (authViewModel.isLoggedIn()) {
            val currentUpdateState =
                authViewModel.updatePreferences(getUpdatedUserPref.invoke())
            //observe request response on update user
            currentUpdateState
                .observe(lifecycleOwner) { state ->
                    handleUserUpdateState(
                        transportModeChanged = selectedTransportModeChanged,
                        state
                    )
                }
        } else {
            // Logged-out users save to local preferences and get success at once, with no loading
            // step.
            saveToPreferences(state = uiState)
            view?.showSuccess(
                optionsHasUpdated = true,
                transportModeOptionsHasUpdated = selectedTransportModeChanged
            )
        }
    }

    private fun saveToPreferences(state: MultiPathOptionsUIState) {
        // Stores the type, fuel, consumption and critAirId values from the car and motorbike
        // holders, plus the speed, bike-free, public transport and personal-vehicle filter
        // choices. The transport mode is not written here because saveData has already stored it.
        PreferencesHelper.getEditor(context).putSelectedCarKey(state.carHolder.typeKey)
            .putSelectedCarFuelKey(state.carHolder.fuelKey)
            .putCarConsumption(state.carHolder.consumption)
            .putSelectedMotorbikeKey(state.motorbikeHolder.typeKey)
            .putSelectedMotorbikeFuelKey(state.motorbikeHolder.fuelKey)
            .putMotorbikeConsumption(state.motorbikeHolder.consumption)
            .putSelectedBikeSpeedKey(state.selectedBikeSpeedKey)
            .putSelectedWalkSpeedKey(state.selectedWalkSpeedKey)
            .putSelectedTrottinetteSpeedKey(state.selectedTrottinetteSpeedKey)
            .putSelectedBikeFreeService(state.selectedBikeFree)
            .putSelectedPublicTransport(state.selectedPublicTransport)
            .putPersonalBikeFiltered(state.filterPersonalBike)
            .putPersonalMotorbikeFiltered(state.filterPersonalMotorbike)
            .putPersonalTrottinetteFiltered(state.filterPersonalTrottinette)
            .putSelectedCarCritAirValue(state.carHolder.critAirId)
            .putSelectedMotorbikeCritAirValue(state.motorbikeHolder.critAirId)
            .commit()
    }
}
