/*
 * Stores the given address as the inherited query of a geo deep link.
 */
package com.calvevel.app.deeplink.model

class PostalAddressDeepLink(address: String) : BaseGoogleGeoDeepLink() {
    init {
        query = address
    }
}
