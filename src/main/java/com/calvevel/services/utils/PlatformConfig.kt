package com.calvevel.services.utils

import android.content.Context
import com.calvevel.utils.PlatformPrefs

/**
 * The server platform the web services call: the one stored in the platform preference (or the default one), unless
 * a Custom copy overrides it. Each accessor reads the current platform at the time of the call.
 */
object PlatformConfig {

    enum class Platform(val values: com.calvevel.services.utils.Platform) {
        PROD(Prod), RECETTE(Recette), SNAP(Snap)
    }

    /**
     * Used while no platform is stored; release builds default to PROD, the others to RECETTE.
     */
    @JvmStatic
    var defaultPlatform = Platform.PROD
        private set

    private var selected: Platform? = null
    private var custom: Custom? = null

    private val current: com.calvevel.services.utils.Platform
        get() = custom ?: (selected ?: defaultPlatform).values

    @JvmStatic
    fun overrideDefaultPlatform(isRelease: Boolean) {
        defaultPlatform = if (isRelease) Platform.PROD else Platform.RECETTE
    }

    /**
     * Selects the stored platform; a name this stack lacks (the legacy screens also store LOCAL or PPROD) leaves the
     * default one, as PlatformAppUtil does. A Custom override stays in force.
     */
    @JvmStatic
    fun initialize(context: Context) {
        val name = getPlatform(context)
        selected = Platform.values().firstOrNull { it.name == name }
    }

    @JvmStatic
    fun getPlatform(context: Context): String = PlatformPrefs.getInstance(context).loadPlatform(defaultPlatform.name)

    /**
     * The stored platform; a name this stack lacks (the legacy screens also store LOCAL or PPROD) gives the default one.
     */
    @JvmStatic
    fun getStoredPlatform(context: Context): Platform = getPlatform(context).let { name -> Platform.values().firstOrNull { it.name == name } } ?: defaultPlatform

    /**
     * Stores and selects the platform of that name, dropping any Custom override.
     */
    @JvmStatic
    fun overridePlatform(context: Context, platformName: String) {
        PlatformPrefs.getInstance(context).savePlatform(platformName)
        custom = null
        initialize(context)
    }

    @JvmStatic
    fun overridePlatform(platform: Custom) {
        custom = platform
    }

    /**
     * An editable copy of the current platform, to hand back to overridePlatform.
     */
    @JvmStatic
    fun preparePlatformOverride(): Custom = Custom(current)

    @JvmStatic fun getUrlMobileConfig() = current.urlMobileConfig
    @JvmStatic val urlAppMenu get() = current.urlAppMenu
    @JvmStatic fun getUrlVdeList() = current.urlVdeList
    @JvmStatic fun getUrlAppNexusVde() = current.urlAppNexusVde
    @JvmStatic fun getAppNexusVdeAddressId() = current.appNexusVdeAddressId
    @JvmStatic fun getAppNexusVdeHomeId() = current.appNexusVdeHomeId
    @JvmStatic fun getUrlMultiPathRoadBook() = current.urlMultiPathRoadBook
    @JvmStatic fun getUrlPanoramic() = current.urlPanoramic
    @JvmStatic val urlPanoramicPreview get() = current.urlPanoramicPreview
    @JvmStatic fun getUrlPingPattern() = current.urlPingPattern
    @JvmStatic fun getUrlHotelRooms() = current.urlHotelRooms
    @JvmStatic val urlSuggestion get() = current.urlSuggestion
    @JvmStatic fun getUrlLocationByCoordinate() = current.urlLocationByCoordinate
    @JvmStatic fun getUrlPoiById() = current.urlPoiById
    @JvmStatic fun getUrlLocationByQuery() = current.urlLocationByQuery
    @JvmStatic fun getUrlPoisByRubric() = current.urlPoisByRubric
    @JvmStatic val urlPoisByJourney get() = current.urlPoisByJourney
    @JvmStatic fun getUrlRubrics() = current.urlRubrics
    @JvmStatic fun getUrlMatchActivity() = current.urlMatchActivity
    @JvmStatic fun getUrlMyTrips() = current.urlMyTrips
    @JvmStatic fun getUrlLog() = current.urlLog
    @JvmStatic fun getUrlLogConsent() = current.urlLogConsent
    @JvmStatic fun getUrlMultiPathTransportModes() = current.urlMultiPathTransportModes
    @JvmStatic fun getUrlMultiPathTransports() = current.urlMultiPathTransports
    @JvmStatic fun getUrlMultiPathRoutes() = current.urlMultiPathRoutes
    @JvmStatic fun getUniversalUrlAddress() = current.universalUrlAddress
    @JvmStatic fun getUniversalUrlPoi() = current.universalUrlPoi
    @JvmStatic val urlParse get() = current.urlParse
    @JvmStatic fun getUrlElevation() = current.urlElevation
    @JvmStatic fun getUrlStyleVectoBase() = current.urlStyleVectoBase
    @Suppress("DEPRECATION")
    @JvmStatic fun getUrlVehicles() = current.urlVehicles
    @JvmStatic fun getUrlInventory() = current.urlInventory
    @JvmStatic fun getUrlCategoriesMenu() = current.urlCategoriesMenu
    @JvmStatic fun getUrlKubernetesJson() = current.urlKubernetesJson
    @JvmStatic fun getUrlAccount() = current.urlAccount
    @JvmStatic fun getUrlDtsDataXYConfig() = current.urlDataXYDts
    @JvmStatic fun getUrlGPSRoutingServer() = current.urlGPSRoutingServer
}
