/*
 * Makes an editable snapshot of another Platform: every property is read from copy once, at
 * construction, and held in this object's own fields. Later changes to copy do not reach a Custom.
 * The var properties can be reassigned so that single endpoints differ from the source while the
 * rest stay as copied.
 */
package com.calvevel.services.utils

/**
 * copy must be fully set up before construction, since each initializer reads it immediately.
 */
class Custom(copy: Platform) : Platform {
    /**
     * Initializers run in declaration order, each calling copy's getter exactly once.
     */
    override var urlPanoramic = copy.urlPanoramic
    override var urlPanoramicPreview = copy.urlPanoramicPreview
    override var urlLocationByQuery = copy.urlLocationByQuery
    override var urlLocationByCoordinate = copy.urlLocationByCoordinate
    override var urlCategoriesMenu = copy.urlCategoriesMenu
    override var urlPoiById = copy.urlPoiById
    override var urlHotelRooms = copy.urlHotelRooms
    override var urlPoisByRubric = copy.urlPoisByRubric
    override var urlPoisByJourney = copy.urlPoisByJourney
    override var urlSuggestion = copy.urlSuggestion
    override var urlLog = copy.urlLog
    override var urlLogConsent = copy.urlLogConsent
    override var urlPingPattern = copy.urlPingPattern
    override var urlVdeList = copy.urlVdeList
    override var urlAppNexusVde = copy.urlAppNexusVde
    override var appNexusVdeAddressId = copy.appNexusVdeAddressId
    override var appNexusVdeHomeId = copy.appNexusVdeHomeId
    override var urlMultiPathRoutes = copy.urlMultiPathRoutes
    override var urlMultiPathTransports = copy.urlMultiPathTransports
    override var urlMultiPathTransportModes = copy.urlMultiPathTransportModes
    override var urlMultiPathRoadBook = copy.urlMultiPathRoadBook
    override var urlVehicles = copy.urlVehicles
    override var urlInventory = copy.urlInventory
    override var urlGPSRoutingServer = copy.urlGPSRoutingServer
    override var urlAccount = copy.urlAccount
    override var urlParse = copy.urlParse
    override var urlStyleVectoBase = copy.urlStyleVectoBase
    override var urlAppMenu = copy.urlAppMenu
    override var urlRubrics = copy.urlRubrics
    override var universalUrlPoi = copy.universalUrlPoi
    override var universalUrlAddress = copy.universalUrlAddress
    override var urlElevation = copy.urlElevation
    override var urlKubernetesJson = copy.urlKubernetesJson
    override var urlMobileConfig = copy.urlMobileConfig
    override var urlMyTrips = copy.urlMyTrips

    /**
     * Declared val, so these two values stay as copied and cannot be reassigned through Custom.
     */
    override val urlDataXYDts = copy.urlDataXYDts

    override val urlMatchActivity = copy.urlMatchActivity

}
