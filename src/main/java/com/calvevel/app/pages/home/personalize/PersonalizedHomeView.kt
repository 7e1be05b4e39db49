/*
 * Lists what the personalized home screen must offer its logic: filling and selecting transport
 * modes, showing the GPS home launch switch, filling home and work favorites, and reporting
 * loading or error states.
 */
package com.calvevel.app.pages.home.personalize

import androidx.annotation.StringRes
import com.calvevel.account.model.Favorite
import com.calvevel.webservices.resource.json.inventory.TransportModeStoreJson

interface PersonalizedHomeView {
    fun fillVehiclesList(filterFavorites: List<TransportModeStoreJson>)

    fun initVehiclesList()

    fun selectedTransportMode(selectedTransportMode: TransportModeStoreJson)

    /**
     * Returns null when no transport mode matches the id.
     */
    fun getTransportModeById(id: String): TransportModeStoreJson?

    fun updateGpsHomeLaunch(isGPSHomeLaunchEnabled: Boolean, checked: Boolean)

    fun fillFavorites(homeAddress: String?, workAddress: String?, homeFavorite: Favorite?)

    fun displayLoading(isLoading: Boolean)

    /**
     * Takes a string resource id rather than ready text.
     */
    fun displayError(@StringRes errorMessage: Int)
}
