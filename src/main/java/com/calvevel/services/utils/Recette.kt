/*
 * Supplies the Platform interface's endpoint addresses as a singleton, mostly on staging hosts, so
 * code holding a Platform reads every service URL from whichever environment object it was given.
 * Each value is a constant string set once when the object initializes, and only the ping pattern
 * is built from another property. Some entries end in a slash or carry format tokens, so callers
 * must complete them before use.
 */
package com.calvevel.services.utils

object Recette : Platform {
    override val urlPanoramic = "https://imt1.staging.example/tile"
    override val urlPanoramicPreview = "https://uws2.staging.example/data/pano/1.10/panoramics"
    override val urlLocationByQuery = "https://search.staging.example/search/1.1/find"
    override val urlLocationByCoordinate = "https://geocode.staging.example/reverse/1.0/find"
    override val urlCategoriesMenu = "https://poiassets.staging.example/configuration/hexagone.mobile.json"
    /**
     * The trailing slash lets callers append an id directly, and urlHotelRooms and urlPoisByRubric
     * work the same way; urlPoisByJourney has no trailing slash.
     */
    override val urlPoiById = "https://uws2.staging.example/data/poi/5.3/geoentity/"
    override val urlHotelRooms = "https://uws2.staging.example/data/poi/5.3/hotel/"
    override val urlPoisByRubric = "https://uws2.staging.example/data/poi/5.3/applications/"
    override val urlPoisByJourney = "https://uws2.staging.example/data/poi/5.3/journey"
    override val urlSuggestion = "https://suggest.staging.example/suggest/1.2/suggest"
    override val urlLog = "https://log.staging.example/log/1.0/"
    override val urlLogConsent = "https://consent.staging.example/log/1.0/"
    /**
     * Must stay below urlLog, because object properties initialize top to bottom and an earlier
     * read would not see urlLog's value. The three #NAME# tokens stay as literal text for callers
     * to replace, giving .../log/1.0/ping/<product>/<client>/<version>.
     */
    override val urlPingPattern = urlLog + "ping/#PRODUCT_NAME#/#CLIENT_ID#/#VERSION#"
    /**
     * Format pattern taking four positional floating-point arguments, each printed with six
     * decimals. The \$ escape stops Kotlin from reading $ as a string template. Under a
     * dot-decimal locale, formatting 1.5, 2.0, 3.25 and 4.0 gives
     * .../vde/1.500000,2.000000,3.250000,4.000000.json.
     */
    override val urlVdeList = "https://uws2.staging.example/data/poi/5.3/vde/%1\$.6f,%2\$.6f,%3\$.6f,%4\$.6f.json"
    override val urlAppNexusVde = "https://mobile.adnxs.com/mob"
    override val appNexusVdeAddressId = "APPNEXUS_ADDRESS_PLACEMENT_ID"
    override val appNexusVdeHomeId = "APPNEXUS_HOME_PLACEMENT_ID"
    override val urlMultiPathRoutes: String = "https://routemm.staging.example/multipath/7.0/routes"
    override val urlMultiPathTransports: String = "https://routemm.staging.example/multipath/7.0/transports"
    override val urlMultiPathTransportModes: String = "https://routemm.staging.example/multipath/6.0/transport_modes"
    override val urlMultiPathRoadBook: String = "https://routemm.staging.example/multipath/7.0"
    override val urlVehicles = "https://routemm.staging.example/multipath/6.0/vehicles"
    override val urlInventory = "https://routemm.staging.example/multipath/7.0/inventory"
    override val urlElevation = "https://routemm.staging.example/multipath/7.0/elevation"
    override val urlGPSRoutingServer = "https://routemm.staging.example"
    override val urlAccount = "https://maats.staging.example/api/"
    override val urlParse = "https://notif.staging.example/parse"
    override val urlStyleVectoBase = "https://map.staging.example/map/1.0/vector/"
    override val urlAppMenu = "https://poiassets.staging.example/configuration/partials/apps.json"
    override val urlRubrics = "https://uws2.staging.example/data/poi/5.3/referencedata/rubricsbypriority"

    override val universalUrlPoi = "https://fr.staging-web.example/poi/"
    override val universalUrlAddress = "https://fr.staging-web.example/plan/"

    override val urlKubernetesJson = "https://k8s.preprod-web.example/json"

    override val urlMobileConfig = "https://ab.staging.example/config-mobile.json"

    override val urlDataXYDts = "https://dsp.staging.example/xy"

    override val urlMatchActivity = "https://mpa.prod.example/log/1.0/matchactivity"

    override val urlMyTrips = "https://activity.staging.geo.example/"

}
