/*
 * Disconnects the user in three steps: ParseHelper drops the user, the inventory store resets its
 * multi-path options, then AirShipHelper updates the profile with the context.
 */
package com.calvevel.app.util

import android.content.Context
import com.calvevel.app.pages.options.data.InventoryStoreJsonHelper
import com.calvevel.app.util.airship.AirShipHelper

@Deprecated(message = "Consider to use the inject version of this class please use UserAccountHelperInject instead")
object UserAccountHelper {

    @JvmStatic
    fun disconnect(context: Context) {
        ParseHelper.disconnectUser(context)
        InventoryStoreJsonHelper.getInstance().reInitMultiPathOptions()
        AirShipHelper.updateProfile(context)
    }

}
