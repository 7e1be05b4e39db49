/*
 * Supplies the production value of each Platform property as a constant string. Most are service
 * endpoints for search, geocoding, points of interest, routing, logging, accounts and map styles;
 * two are identifiers, and two are templates.
 */
package com.calvevel.services.utils

object Prod : Platform {
    override val urlPanoramic = "https://imt1.geo.example/tile"
    override val urlPanoramicPreview = "https://uws2.geo.example/data/pano/1.10/panoramics"
    override val urlLocationByQuery = "https://search.geo.example/search/1.1/find"
    override val urlLocationByCoordinate = "https://geocode.geo.example/reverse/1.0/find"
    override val urlCategoriesMenu = "https://poiassets.geo.example/configuration/hexagone.mobile.json"
    override val urlPoiById = "https://uws2.geo.example/data/poi/5.3/geoentity/"
    override val urlHotelRooms = "https://uws2.geo.example/data/poi/5.3/hotel/"
    override val urlPoisByRubric = "https://uws2.geo.example/data/poi/5.3/applications/"
    override val urlPoisByJourney = "https://uws2.geo.example/data/poi/5.3/journey"
    override val urlSuggestion = "https://suggest.geo.example/suggest/1.2/suggest"
    override val urlLog = "https://log.geo.example/log/1.0/"
    override val urlLogConsent = "https://consent.geo.example/log/1.0/"
    /**
     * The tokens between # signs mark where the product name, client id and version go.
     */
    override val urlPingPattern = "https://log.geo.example/log/1.0/ping/#PRODUCT_NAME#/#CLIENT_ID#/#VERSION#"
    /**
     * A format string taking four doubles by position, each written with six decimals; \$ keeps
     * Kotlin from reading $ as a template.
     */
    override val urlVdeList = "https://uws2.geo.example/data/poi/5.3/vde/%1\$.6f,%2\$.6f,%3\$.6f,%4\$.6f.json"
    override val urlAppNexusVde = "https://mobile.adnxs.com/mob"
    override val appNexusVdeAddressId = "YOUR_APPNEXUS_ADDRESS_PLACEMENT_ID"
    override val appNexusVdeHomeId = "YOUR_APPNEXUS_HOME_PLACEMENT_ID"
    override val urlMultiPathRoutes = "https://routemm.geo.example/multipath/7.0/routes"
    override val urlMultiPathTransports = "https://routemm.geo.example/multipath/7.0/transports"
    /**
     * This entry and urlVehicles use version 6.0 of the routing path, while the other multipath
     * entries use 7.0.
     */
    override val urlMultiPathTransportModes = "https://routemm.geo.example/multipath/6.0/transport_modes"
    override val urlMultiPathRoadBook = "https://routemm.geo.example/multipath/7.0"
    override val urlVehicles = "https://routemm.geo.example/multipath/6.0/vehicles"
    override val urlInventory = "https://routemm.geo.example/multipath/7.0/inventory"
    override val urlElevation = "https://routemm.geo.example/multipath/7.0/elevation"
    /**
     * Gives only the host root, with no path, unlike the other routing entries.
     */
    override val urlGPSRoutingServer = "https://routemm.geo.example"
    override val urlAccount = "https://maats.geo.example/api/"
    override val urlParse = "https://notif.geo.example/parse"
    override val urlStyleVectoBase = "https://map.geo.example/map/1.0/vector/"
    override val urlAppMenu = "https://poiassets.geo.example/configuration/partials/apps.json"
    override val urlRubrics = "https://uws2.geo.example/data/poi/5.3/referencedata/rubricsbypriority"
    override val universalUrlPoi = "https://fr.geo-site.example/poi/"
    override val universalUrlAddress = "https://fr.geo-site.example/plan/"
    override val urlKubernetesJson = "https://k8s.geo-snap.example/json"
    override val urlMobileConfig = "https://ab.geo.example/config-mobile.json"
    override val urlDataXYDts = "https://dsp-partner.geo.example/xy"
    override val urlMatchActivity = "https://mpa.geo.example/log/1.0/matchactivity"
    override val urlMyTrips = "https://activity.geo.example/"
}
