/*
 * Provides the preprod counterpart of the same Platform property set, so handing callers this
 * object instead of the other environment object changes the addresses every service call uses
 * without touching those callers. Values are constant strings fixed when the object is first
 * accessed, and the ping pattern is built from urlLog. Not every entry uses a preprod host:
 * urlParse, urlDataXYDts and urlMyTrips point at other hosts.
 */
package com.calvevel.services.utils

object Snap : Platform {
    override val urlPanoramic = "https://imt1.preprod.example/tile"
    override val urlPanoramicPreview = "https://uws2.preprod.example/data/pano/1.10/panoramics"
    override val urlLocationByQuery = "https://search.preprod.example/search/1.1/find"
    override val urlLocationByCoordinate = "https://geocode.preprod.example/reverse/1.0/find"
    override val urlCategoriesMenu = "https://poiassets.preprod.example/configuration/hexagone.mobile.json"
    override val urlPoiById = "https://uws2.preprod.example/data/poi/5.3/geoentity/"
    override val urlHotelRooms = "https://uws2.preprod.example/data/poi/5.3/hotel/"
    override val urlPoisByRubric = "https://uws2.preprod.example/data/poi/5.3/applications/"
    override val urlPoisByJourney = "https://uws2.preprod.example/data/poi/5.3/journey"
    override val urlSuggestion = "https://suggest.preprod.example/suggest/1.2/suggest"
    override val urlLog = "https://log.preprod.example/log/1.0/"
    override val urlLogConsent = "https://consent.preprod.example/log/1.0/"
    /**
     * Reads urlLog during initialization, so it only gets urlLog's value while it stays declared
     * below urlLog. The #PRODUCT_NAME#, #CLIENT_ID# and #VERSION# markers are kept literally for
     * later substitution.
     */
    override val urlPingPattern = urlLog + "ping/#PRODUCT_NAME#/#CLIENT_ID#/#VERSION#"
    /**
     * Each %n\$.6f consumes the nth format argument, so argument position, not token order in the
     * string, decides where each value lands. Passing the values 1.0, 2.0, 3.0 and 4.0 yields
     * vde/1.000000,2.000000,3.000000,4.000000.json.
     */
    override val urlVdeList = "https://uws2.preprod.example/data/poi/5.3/vde/%1\$.6f,%2\$.6f,%3\$.6f,%4\$.6f.json"
    override val urlAppNexusVde = "https://mobile.adnxs.com/mob"
    override val appNexusVdeAddressId = "APPNEXUS_ADDRESS_PLACEMENT_ID"
    override val appNexusVdeHomeId = "APPNEXUS_HOME_PLACEMENT_ID"
    override val urlMultiPathRoutes: String = "https://routemm.preprod.example/multipath/7.0/routes"
    override val urlMultiPathTransports: String = "https://routemm.preprod.example/multipath/7.0/transports"
    override val urlMultiPathTransportModes: String = "https://routemm.preprod.example/multipath/6.0/transport_modes"
    /**
     * This road-book base has no trailing slash, so any segment appended to it needs its own
     * leading separator.
     */
    override val urlMultiPathRoadBook: String = "https://routemm.preprod.example/multipath/7.0"
    override val urlVehicles = "https://routemm.preprod.example/multipath/6.0/vehicles"
    override val urlInventory = "https://routemm.preprod.example/multipath/7.0/inventory"
    override val urlElevation = "https://routemm.preprod.example/multipath/7.0/elevation"
    override val urlGPSRoutingServer = "https://routemm.preprod.example"
    override val urlAccount = "https://maats.preprod.example/api/"
    override val urlParse = "https://parse-002.private.example/parse"
    override val urlStyleVectoBase = "https://map.preprod.example/map/1.0/vector/"
    override val urlAppMenu = "https://poiassets.preprod.example/configuration/partials/apps.json"
    override val urlRubrics = "https://uws2.preprod.example/data/poi/5.3/referencedata/rubricsbypriority"
    /**
     * Both web bases end in a slash, so a POI or address path can be appended directly.
     */
    override val universalUrlPoi = "https://fr.preprod-web.example/poi/"
    override val universalUrlAddress = "https://fr.preprod-web.example/plan/"

    override val urlKubernetesJson = "https://k8s.preprod-web.example/json"

    override val urlMobileConfig = "https://ab.preprod.example/config-mobile.json"

    override val urlDataXYDts = "https://dsp.staging.example/xy"

    override val urlMatchActivity = "https://mpa.preprod.example/log/1.0/matchactivity"

    override val urlMyTrips = "https://activity.snapshot.geo.example/"

}
