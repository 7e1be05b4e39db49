/*
 * Holds an optional address label and coordinates; counts as filled when either is present.
 */
package com.calvevel.app.deeplink.model

import com.calvevel.common.model.LatLng

data class AddressDeepLink(var addressLabel: String?, var addressLatLng: LatLng?) {

    val isFilled: Boolean
        get() = !addressLabel.isNullOrEmpty() || null != addressLatLng

}
