/*
 * Callbacks that the preference-preparation screen calls on its host while the user picks
 * favorites, a transport mode and alerting, then validates the screen.
 */
package com.calvevel.app.pages.accountsignup

import com.calvevel.app.common.BaseGreenScreenFragmentListener
import com.calvevel.app.useraccount.data.CalvevelFavoriteType
import com.calvevel.webservices.resource.json.inventory.TransportModeStoreJson

interface PrepareAccountPreferencesFragmentListener : BaseGreenScreenFragmentListener {

    fun openEditFavorite(currentAddress: String, favoriteType: CalvevelFavoriteType)

    fun transportModeSelected(selectedTransportMode : TransportModeStoreJson)

    fun enableAlerting(enable : Boolean)

    fun validateScreen()

    fun onValidateSuccess()

}
