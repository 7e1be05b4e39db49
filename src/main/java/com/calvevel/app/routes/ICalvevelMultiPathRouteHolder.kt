package com.calvevel.app.routes

/**
 * Interface to define an encapsulated version of a multipath route
 */
interface ICalvevelMultiPathRouteHolder {

    val indexInTransportMode: Int

    /**
     * Holders from CalvevelMultiPathProviderHolder.addRoute get the provider's indexOfTransportMode
     * here.
     */
    val indexOfTransportMode: Int

    val title: String?

    val transportMode: String

}
