/*
 * Callbacks the signup presenter drives: setting up the address, vehicle-list and alerting
 * sections, mode selection, error display and the outcome of account validation. It also supplies
 * the auth view model whose scope runs validation.
 */
package com.calvevel.app.pages.accountsignup

import androidx.annotation.StringRes
import com.calvevel.app.useraccount.AuthViewModel
import com.calvevel.webservices.resource.json.inventory.TransportModeStoreJson

interface PrepareAccountPreferencesView {
    val authViewModel: AuthViewModel
    fun initView(home: String?, work: String?, nextScreenAllowed: Boolean)
    fun displayError(@StringRes error: Int)
    fun initVehiclesList()
    fun fillVehiclesList(transportModes: List<TransportModeStoreJson>)
    fun getTransportModeById(id: String?): TransportModeStoreJson?
    fun selectedTransportMode(transportMode: TransportModeStoreJson, change: Boolean)
    fun initAlerting()
    /**
     * animate defaults to false, which the presenter relies on for its explicit-mode and restore
     * paths.
     */
    fun updateAlerting(selectedMode: TransportModeStoreJson?, animate: Boolean = false)
    fun validateAccountSuccess()
    fun validateAccountError(throwable: Throwable)
}
