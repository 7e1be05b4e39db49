package com.calvevel.app.useraccount

import android.app.Application

import com.calvevel.account.model.AuthenticationState
import com.calvevel.app.pages.options.data.InventoryStoreJsonHelper
import com.calvevel.app.util.ParseHelper
import com.calvevel.app.util.airship.AirShipHelper
import com.calvevel.utils.Logger
import com.parse.ParseException

import kotlinx.coroutines.flow.FlowCollector

/**
 * Class implementing [FlowCollector] interface for [AuthenticationState]. Handles different behaviors depending on log in or log out AuthenticationState
 */
class AuthStateCollector(private val viewModel: AuthViewModel, private val application: Application) : FlowCollector<AuthenticationState> {

    /**
     * Implements the behavior of the FlowCollector when a new emission comes in
     */
    override suspend fun emit(value: AuthenticationState) {
        // Both branches run first; the AirShip update and the options re-init below then run for
        // every emission, whether logged in or out.
        if (!value.isLoggedIn) {
            // When logged out, clear the user data
            viewModel.clearUserData()

            // Stop Parse services
            try {
                // A ParseException is only logged, so a Parse failure never stops the AirShip
                // update or the options re-init.
                ParseHelper.disconnectParse(application.applicationContext)
            } catch (e: ParseException) {
                Logger.e("Failed to disconnect Parse : ${e.message}")
            }
        } else {
            // When logged in, trigger the user data loading
            viewModel.calvevelCustomizationUseCase.handle()
            viewModel.refreshAllUserData()

            try {
                ParseHelper.connectParse()
            } catch (e: ParseException) {
                Logger.e("Failed to connect Parse : ${e.message}")
            }
        }

        // Updating AirShip profile with current logged in status
        AirShipHelper.updateProfile(application.applicationContext)
        InventoryStoreJsonHelper.getInstance().reInitMultiPathOptions()
    }
}
