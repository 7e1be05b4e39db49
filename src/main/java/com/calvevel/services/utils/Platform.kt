/*
 * Declares the service addresses and identifiers as read-only String properties, so callers depend
 * only on this contract and the implementing object alone decides each value. Nothing here checks
 * the format of any value, so every implementation must itself supply strings in the shape their
 * consumers expect.
 */
package com.calvevel.services.utils

interface Platform {

    
    val urlMobileConfig: String
    
    val urlAppMenu: String
    
    val urlVdeList: String
    
    val urlAppNexusVde: String

    val appNexusVdeAddressId: String

    val appNexusVdeHomeId: String

    
    val urlMultiPathRoadBook: String

    
    val urlPanoramic: String

    
    val urlPanoramicPreview: String

    
    val urlPingPattern: String

    
    val urlHotelRooms: String

    
    val urlSuggestion: String

    
    val urlLocationByCoordinate: String

    
    val urlPoiById: String

    
    val urlLocationByQuery: String

    
    val urlPoisByRubric: String

    
    val urlPoisByJourney: String

    
    val urlRubrics: String

    
    val urlMatchActivity: String

    /**
     * Base of the my trips service; Retrofit needs it to end with '/'.
     */
    val urlMyTrips: String

    
    val urlLog: String

    
    val urlLogConsent: String

    
    val urlMultiPathTransportModes: String

    
    val urlMultiPathTransports: String

    
    val urlMultiPathRoutes: String

    
    val universalUrlAddress: String

    
    val universalUrlPoi: String

    
    val urlParse: String

    
    val urlElevation: String

    
    val urlStyleVectoBase: String

    
    /**
     * Implementations must still supply this while the member exists, but the deprecation steers
     * callers to urlInventory instead.
     */
    @Deprecated("old version 6.0", ReplaceWith("urlInventory in 7.0"))
    val urlVehicles: String

    
    val urlInventory: String

    
    val urlCategoriesMenu: String

    
    val urlKubernetesJson: String

    
    val urlAccount: String

    
    val urlDataXYDts: String

    
    val urlGPSRoutingServer: String
}
