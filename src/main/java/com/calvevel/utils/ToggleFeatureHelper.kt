/*
 * Declares feature toggles as preference keys, each paired with an anonymous ToggleFeatureBoolean
 * or ToggleFeatureEnum that reads and writes its value. The toggles are grouped into public lists
 * and exposed through static accessors. Most toggles persist through PreferencesHelper under a
 * String constant key. Several short-circuit on BuildUtil.isRelease, so a release build sees false
 * (or "neutre") whatever is stored, while saving still writes. A few bypass preferences and read
 * or mutate static fields of MultiPathPresenter, so that state lives only in memory. clear erases
 * every key by reflecting over this object's static String fields.
 */
package com.calvevel.utils

import android.content.Context
import com.calvevel.app.pages.multipath.MultiPathPresenter
import com.calvevel.app.util.SpecialEventHelper
import java.lang.reflect.Modifier

/**
 * As a Kotlin object this is a single instance, and every toggle below is created once, when the
 * object is first initialised.
 */
object ToggleFeatureHelper {
    /**
     * Permet de déterminer si les informations de debuggage doivent être affichées ou cachées lors du snapping.
     */
    const val SNAPPING_ACTIVATE_DEBUG =  "SNAPPING_ACTIVATE_DEBUG"

    //-- TOGGLES FEATURES -----------------------------------------------------------------------------------------------------------------------

    /**
     * @see getSpecialEvent
     */
    const val SPECIAL_EVENT = "SpecialEvent"
    /**
     * Keys without a toggle object here are still erased by clear, because clear collects every
     * static String field, not only the keys that toggles use.
     */
    const val MULTIPATH_OPTIONS_CUSTOMIZE_EVERYTHING_UI = "MultiPathOptions.CustomizeEverythingUI"
    const val MULTIPATH_OPTIONS_FAVORITE_SORTER = "MultiPathOptions.FavoritesSorter"
    const val VDE_ON_HOME = "VdeOnHome"

    const val TABS_ON_HOME = "TabsOnHome"

    const val CALVEVEL_NAVIGATION_SOLUTION = "CalvevelGps"

    const val CALVEVEL_NAVIGATION_SERVICE_SOLUTION = "CalvevelGpsService"

    const val GPS_POI_ON_ROUTE = "Gps.PoiOnRoute"
    const val ITINERARY_ON_HOME = "ItineraryButtonEnabled"

    /**
     * Modification de la réponse d'itinéraire
     */
    const val ITINERARY_REPONSE_EXPANDING = "ItineraryReponseExpanding"


    const val MAP_VECTO_TRAFFIC = "MapVectoTrafic"
    const val MY_ALERTING = "CustomAlerting"
    const val SEARCH_CATEGORY_LOADER = "Search.Loader"
    const val SATELLITE_VIEWS_UNAVAILABLE = "SatelliteViewsUnavailable"
    /**
     * Active la possibilité de modifier l'URL du style
     */
    const val CUSTOM_MAP_STYLE_URL = "UseCustomMapStyleUrl"
    /**
     * Active la nouvelle roadbook
     */
    const val NEW_ROADBOOK = "NewRoadBook"
    const val GPS_OPINION_IN_BROWSER = "GpsOpinionInBrowser"
    const val GPS_CUSTOMIZE_NAVMII = ".GPS.Navmii.Configuration"
    const val GPS_FASTER_ROUTE_TIPS = ".GPS.FasterRoute.Enable"
    const val HEXA_BUTTON_BRING_OUT_ANIMATION = "HexaButtonBringOutAnimation"
    const val DISABLE_PERSONAL_VEHICLE_OPTION = "DisablePersonalVehicleOption"
    const val DOUBLE_CLICK = "DOUBLE_CLICK"

    /**
     * When BuildUtil.isRelease is true, && returns false before preferences are read, so a stored
     * true is kept but ignored; saveValue has no such guard.
     */
    private val multiPathOptionsFavoritesSorter = object : ToggleFeatureBoolean("mode favori des options de déplacement en première position", "Les bulles du mode favori se réorganisent pour mettre en premier le mode sélectionné") {
        override fun getValue(context: Context) = !BuildUtil.isRelease && getToggleFeatureFlag(context, MULTIPATH_OPTIONS_FAVORITE_SORTER, false)
        override fun saveValue(context: Context, value: Boolean) = saveToggleFeatureFlag(context, MULTIPATH_OPTIONS_FAVORITE_SORTER, value)
    }

    /**
     * This is the only preference-backed boolean here whose default is true. A missing key
     * therefore means the button is shown, and clear turns it back on.
     */
    private val itineraryButtonOnHome = object : ToggleFeatureBoolean("Bouton Itinéraire sur la home", "Afficher le bouton itinéraire sur la home") {
        override fun getValue(context: Context) = getToggleFeatureFlag(context, ITINERARY_ON_HOME, true)
        override fun saveValue(context: Context, value: Boolean) = saveToggleFeatureFlag(context, ITINERARY_ON_HOME, value)
    }


    /**
     * There is no release guard, so the stored value also applies in release builds.
     */
    private val satelliteViewsUnavailable = object : ToggleFeatureBoolean("Vues satellites indisponibles", "Alerte rouge : On ne peut plus afficher de vues satellites") {
        override fun getValue(context: Context) = getToggleFeatureFlag(context, SATELLITE_VIEWS_UNAVAILABLE, false)
        override fun saveValue(context: Context, value: Boolean) = saveToggleFeatureFlag(context, SATELLITE_VIEWS_UNAVAILABLE, value)
    }

    /**
     * This toggle is public and appears in no list below; it is reached directly or through
     * enableCustomMapStyleUrl and isUsingCustomMapStyleUrl.
     */
    val sUsingCustomMapStyleUrl = object : ToggleFeatureBoolean("Modifier l'URL du style de la carte", "Choisir le style à utiliser") {
        override fun getValue(context: Context) = getToggleFeatureFlag(context, CUSTOM_MAP_STYLE_URL, false)
        override fun saveValue(context: Context, value: Boolean) = saveToggleFeatureFlag(context, CUSTOM_MAP_STYLE_URL, value)
    }

    private val searchCategoryLoader = object : ToggleFeatureBoolean("Loader pour les recherches de catégorie", "A chaque recherche de catégorie, affichage d'un loader (Recherche carrousel/Autour de moi et pan sur la carte avec un mix carte/liste)") {
        override fun getValue(context: Context) = !BuildUtil.isRelease && getToggleFeatureFlag(context, SEARCH_CATEGORY_LOADER, false)
        override fun saveValue(context: Context, value: Boolean) = saveToggleFeatureFlag(context, SEARCH_CATEGORY_LOADER, value)
    }

    const val CONTACT_STARRED_SUGGEST = "ContactStarredSuggest"

    private val contactStarredSuggest = object : ToggleFeatureBoolean("Contacts favoris du téléphone", "Ajouter les contacts favoris du téléphone dans l'écran de suggestion lorsque le champ de recherche est vide") {
        override fun getValue(context: Context) = !BuildUtil.isRelease && getToggleFeatureFlag(context, CONTACT_STARRED_SUGGEST, false)
        override fun saveValue(context: Context, value: Boolean) = saveToggleFeatureFlag(context, CONTACT_STARRED_SUGGEST, value)
    }

    /**
     * getValues yields "neutre" first, then the Event names in declaration order. The stored text
     * is not checked against that list, and needRestartApplication reports that a change takes
     * effect only after a restart.
     */
    private val specialEvent = object : ToggleFeatureEnum("Thème des événements", "Force l'affichage d'un thème pour l'application (Nowel, Allo ? Win !, …)") {
        override fun getValues() = listOf("neutre") + SpecialEventHelper.Event.values().map { it.name }.toList()
        // Release builds return "neutre" without touching preferences, so a saved event only shows
        // in non-release builds.
        override fun getValue(context: Context) = if (!BuildUtil.isRelease) getToggleFeatureText(context, SPECIAL_EVENT, "neutre") else "neutre"
        override fun saveValue(context: Context, value: String) = saveToggleFeatureText(context, SPECIAL_EVENT, value)
        override fun needRestartApplication() = true
    }

    /**
     * The order of each list is the order in which its toggles are iterated; a toggle must be
     * added to a list to be reachable through it.
     */
    @JvmStatic
    val toggleFeatures = listOf(
            multiPathOptionsFavoritesSorter,
            satelliteViewsUnavailable,
            itineraryButtonOnHome,
            searchCategoryLoader,
            contactStarredSuggest,
            specialEvent
    )

    /**
     * This toggle uses a dedicated PreferencesHelper setting rather than a toggle-feature key, so
     * clear does not reset it.
     */
    private val gpsBluetoothOnCalls = object : ToggleFeatureBoolean("GPS sur canal Appel", "Instructions du GPS sur le canal Appel quand le téléphone est connecté en bluetooth") {
        override fun getValue(context: Context) = !BuildUtil.isRelease && PreferencesHelper.getInstance(context).isGpsBluetoothOnCallEnabled
        override fun saveValue(context: Context, value: Boolean) = PreferencesHelper.getInstance(context).saveGpsBluetoothOnCallEnabled(value)

    }

    const val GPS_MODE_ECO = "GpsModeEco"
    /**
     * The stored flag is read only outside release builds; the threshold in the description is not
     * applied anywhere in this object.
     */
    private val gpsModeEco = object : ToggleFeatureBoolean("Mode économie", "Si la prochaine étape est à plus de 20km, on passe en économie d'ennergie le temps d'y arriver") {
        override fun getValue(context: Context) = !BuildUtil.isRelease && getToggleFeatureFlag(context, GPS_MODE_ECO, false)
        override fun saveValue(context: Context, value: Boolean) = saveToggleFeatureFlag(context, GPS_MODE_ECO, value)
    }

    /**
     * This toggle is stored through its own PreferencesHelper property, not through
     * SNAPPING_ACTIVATE_DEBUG, so removing that key in clear leaves it untouched.
     */
    private val debugSnappingInfo = object : ToggleFeatureBoolean("Debug Snapping", "Affiche des informations relative à la décision du snapping") {
        override fun getValue(context: Context): Boolean = PreferencesHelper.getInstance(context).isDebugSnappingEnabled
        override fun saveValue(context: Context, value: Boolean) = PreferencesHelper.getInstance(context).saveDebugSnappingEnabled(value)
    }

    @JvmStatic
    val calvevelGPSFeatures: List<ToggleFeature<*>> = listOf(gpsBluetoothOnCalls, gpsModeEco, debugSnappingInfo)

    /**
     * State is the shared MultiPathPresenter.DELAY_BEFORE_DISPLAY_RELOAD_BANNER field, and nothing
     * is written to preferences. saveValue(true) sets 10000 ms and getValue then returns true.
     * saveValue(false) sets 300000 ms (5 × 60 × 1000), and any delay other than 10000 reads as
     * false.
     */
    private val multiPathTimeOut = object : ToggleFeatureBoolean("Rechargement de l'itinéraire", "Change le timer pour son affichage à 10s") {
        private val reloadBannerDelay = 10 * 1000L
        override fun getValue(context: Context) = MultiPathPresenter.DELAY_BEFORE_DISPLAY_RELOAD_BANNER == reloadBannerDelay
        override fun saveValue(context: Context, value: Boolean) {
            MultiPathPresenter.DELAY_BEFORE_DISPLAY_RELOAD_BANNER = if (value) reloadBannerDelay else 5 * 60 * 1000L
        }
    }

    /**
     * Each saveValue call flips the static flag, so two calls in a row cancel out whatever value
     * they pass.
     */
    private val pedestrianModeInError = object : ToggleFeatureBoolean("Mode piéton en erreur", "Provoquer délibéremment et intentionnellement une erreur lors de la requête au mode itinéraire piéton") {
        override fun getValue(context: Context) = MultiPathPresenter.sFakePedestrianModeInError
        // Inverse l'état courant, la valeur reçue n'est pas utilisée
        override fun saveValue(context: Context, value: Boolean) {
            MultiPathPresenter.sFakePedestrianModeInError = !MultiPathPresenter.sFakePedestrianModeInError
        }
    }


    const val CACHE_HELPER_FORCE_LOAD_FROM_FILE = "CACHE_HELPER_FORCE_LOAD_FROM_FILE"
    /**
     * needRestartApplication is true, so a change only takes effect after a restart.
     */
    private val forceLoadCacheFromFile = object : ToggleFeatureBoolean("Fichier de cache", "Activer la restauration de l'état des écrans depuis le cache des fichiers") {
        override fun getValue(context: Context) = getToggleFeatureFlag(context, CACHE_HELPER_FORCE_LOAD_FROM_FILE, false)
        override fun saveValue(context: Context, value: Boolean) = saveToggleFeatureFlag(context, CACHE_HELPER_FORCE_LOAD_FROM_FILE, value)
        override fun needRestartApplication() = true
    }

    const val CACHE_HELPER_CLEAR = "CACHE_HELPER_CLEAR"
    /**
     * Only the flag is stored here; getValue is read through isRemoveCacheFilesEnabled.
     */
    private val removeCacheFiles = object : ToggleFeatureBoolean("Supprimer le cache de restauration", "Supprimer brutalement le cache lors des restaurations") {
        override fun getValue(context: Context) = getToggleFeatureFlag(context, CACHE_HELPER_CLEAR, false)
        override fun saveValue(context: Context, value: Boolean) = saveToggleFeatureFlag(context, CACHE_HELPER_CLEAR, value)

    }

    /**
     * Permet de forcer un changement de style dans la map
     */
    const val SIMULATE_DATE_MEP_STYLE_CHANGE  = "SIMULATE_DATE_MEP_STYLE_CHANGE"
    /**
     * Defaults to false; the flag is persisted and has no release guard.
     */
    private val simulateDateMepStyleChange = object : ToggleFeatureBoolean("Simuler une nouvelle version de Plans", "Force le nettoyage du cache de la carte et le rechargement du style ") {
        override fun getValue(context: Context): Boolean  = getToggleFeatureFlag(context, SIMULATE_DATE_MEP_STYLE_CHANGE, false)
        override fun saveValue(context: Context, value: Boolean) = saveToggleFeatureFlag(context, SIMULATE_DATE_MEP_STYLE_CHANGE, value)
    }

    const val MAP_CONTROLLER_DEBUG_LOGS = "MAP_CONTROLLER_DEBUG_LOGS"
    /**
     * Like the cache toggles, this one has no release guard and is read through its accessor
     * below.
     */
    private val mapControllerDebugLogsEnabled = object : ToggleFeatureBoolean("Activer les logs debug avancés du MapCOntroller", "Activation des logs Android") {
        override fun getValue(context: Context) = getToggleFeatureFlag(context, MAP_CONTROLLER_DEBUG_LOGS, false)
        override fun saveValue(context: Context, value: Boolean) = saveToggleFeatureFlag(context, MAP_CONTROLLER_DEBUG_LOGS, value)
    }

    /**
     * This list mixes persisted toggles with the two in-memory MultiPathPresenter toggles; only
     * the persisted ones are reset by clear.
     */
    @JvmStatic
    val testTools: List<ToggleFeature<*>> = listOf(simulateDateMepStyleChange, mapControllerDebugLogsEnabled, forceLoadCacheFromFile, removeCacheFiles, multiPathTimeOut, pedestrianModeInError)


    const val ZOOM_LEVEL_INDICATOR = "ZoomLevelIndicator"
    /**
     * Returns false in release; needRestartApplication asks for a restart after a change.
     */
    private val zoomIndicator = object : ToggleFeatureBoolean("Afficher le niveau de zoom sur la carte", "S'affiche sous les boutons de carte") {
        override fun getValue(context: Context) = !BuildUtil.isRelease && getToggleFeatureFlag(context, ZOOM_LEVEL_INDICATOR, false)
        override fun saveValue(context: Context, value: Boolean) = saveToggleFeatureFlag(context, ZOOM_LEVEL_INDICATOR, value)

        override fun needRestartApplication() = true
    }
    const val DISABLE_MAX_ZOOM = "DisableMaxZoom"
    /**
     * isZoomLevelIndicatorEnabled also reads this toggle, so enabling it shows the zoom level even
     * when zoomIndicator is off.
     */
    private val disableMaxZoom = object : ToggleFeatureBoolean("Autoriser le zoom > 18", "Pouvoir zoomer jusqu'au niveau max défini par Mapbox. Affiche également le niveau de zoom sur la carte.") {
        override fun getValue(context: Context) = !BuildUtil.isRelease && getToggleFeatureFlag(context, DISABLE_MAX_ZOOM, false)
        override fun saveValue(context: Context, value: Boolean) = saveToggleFeatureFlag(context, DISABLE_MAX_ZOOM, value)
        override fun needRestartApplication() = true
    }

    val planTestTools = listOf(zoomIndicator, disableMaxZoom)

    /**
     * Of these keys, only FRIDAY_TECH_APRIL_FISH has a toggle object in this file.
     */
    const val FRIDAY_TECH = ".FridayTech"
    const val FRIDAY_TECH_HEXA_SUGGESTS = ".FridayTech.HexaSuggests"
    const val FRIDAY_TECH_TITLE_IN_SUGGESTS = ".FridayTech.TitleInSuggests" // Libellé du bouton dans les suggestions

    const val FRIDAY_TECH_GPS_SHARE = ".FridayTech.GPSShare"

    const val FRIDAY_TECH_APRIL_FISH = ".FridayTech.AprilFish"
    private val aprilFish = object : ToggleFeatureBoolean("1er avril", "Les poissons entrent en Seine") {
        override fun getValue(context: Context) = !BuildUtil.isRelease && getToggleFeatureFlag(context, FRIDAY_TECH_APRIL_FISH, false)
        override fun saveValue(context: Context, value: Boolean) = saveToggleFeatureFlag(context, FRIDAY_TECH_APRIL_FISH, value)
    }

    @JvmStatic
    val fridayTechs: List<ToggleFeature<*>> = listOf(aprilFish)

    /**
     * @param context Le context
     * @param name    le nom de la propriété à récupérer
     * @return la valeur du toggle feature en question
     */
    private fun getToggleFeatureFlag(context: Context, name: String, defaultValue: Boolean): Boolean {
        // Delegates to the Boolean overload of getToggleFeature, which receives defaultValue for a
        // key that has no stored value.
        return PreferencesHelper.getInstance(context).getToggleFeature(name, defaultValue)
    }

    /**
     * Ajouter un nouvel arguement dans les préférences de l'application
     * @param context Le context
     * @param name    le nom de l'argument
     * @param flag    sa valeur
     */
    private fun saveToggleFeatureFlag(context: Context, name: String, flag: Boolean) {
        // Writes through the Boolean overload; getToggleFeatureFlag reads it back under the same
        // name.
        PreferencesHelper.getInstance(context).saveToggleFeature(name, flag)
    }

    private fun getToggleFeatureText(context: Context, name: String, text: String): String {
        // This is the String counterpart of getToggleFeatureFlag; the overload is chosen by the
        // type of text, which also serves as the default.
        return PreferencesHelper.getInstance(context).getToggleFeature(name, text)
    }

    private fun saveToggleFeatureText(context: Context, name: String, text: String) {
        // Used only by specialEvent; its value is read back by getToggleFeatureText under the same
        // key.
        PreferencesHelper.getInstance(context).saveToggleFeature(name, text)
    }

    /**
     * Supprime des préférences toutes les clés déclarées comme constantes String de cet objet.
     */
    @JvmStatic
    fun clear(context: Context) {
        // All removals go through this one editor and are committed together by the final apply.
        val editor = PreferencesHelper.getEditor(context)
        // Kotlin const vals in an object compile to static fields, so get(null) reads them without
        // an instance. Filtering on String skips the INSTANCE field and the toggle objects. For
        // example, this removes "ItineraryButtonEnabled", so isItineraryButtonEnabled returns true
        // again, and removes "SpecialEvent", so getSpecialEvent falls back to "neutre".
        ToggleFeatureHelper::class.java.declaredFields
                .filter { Modifier.isStatic(it.modifiers) && it.type == String::class.java }
                .forEach { editor.removeToggleFeature(it.get(null) as String) }
        editor.apply()
    }

    @JvmStatic
    fun isForceLoadCacheFromFileEnabled(context: Context) = forceLoadCacheFromFile.getValue(context)

    @JvmStatic
    fun isRemoveCacheFilesEnabled(context: Context) = removeCacheFiles.getValue(context)


    @JvmStatic
    fun isMapControllerDebugLogsEnabled(context: Context) = mapControllerDebugLogsEnabled.getValue(context)

    @JvmStatic
    fun useMultiPathOptionsFavoritesSorter(context: Context) = multiPathOptionsFavoritesSorter.getValue(context)

    /**
     * Retourne true si on peut afficher le bouton Itinéraire sur la home
     */
    @JvmStatic
    fun isItineraryButtonEnabled(context: Context) = itineraryButtonOnHome.getValue(context)

    @JvmStatic
    fun isSatelliteViewsUnavailable(context: Context) = satelliteViewsUnavailable.getValue(context)

    @JvmStatic
    fun isSearchCategoryLoaderActivated(context: Context) = searchCategoryLoader.getValue(context)

    @JvmStatic
    fun isContactStarredSuggested(context: Context) = contactStarredSuggest.getValue(context)

    /**
     * !! converts the enum toggle's return to a non-null String; the override above yields either
     * the stored text or "neutre".
     */
    @JvmStatic
    fun getSpecialEvent(context: Context): String = specialEvent.getValue(context)!!

    @JvmStatic
    fun isGPSModeEco(context: Context) = gpsModeEco.getValue(context)

    /**
     * Persists immediately to preferences, with no release guard, so it also takes effect in
     * release builds.
     */
    @JvmStatic
    fun enableCustomMapStyleUrl(context: Context, enable: Boolean) = sUsingCustomMapStyleUrl.saveValue(context, enable)

    @JvmStatic
    fun isUsingCustomMapStyleUrl(context: Context) = sUsingCustomMapStyleUrl.getValue(context)

    @JvmStatic
    fun isAprilFishEnabled(context: Context) = aprilFish.getValue(context)

    /**
     * Permet d'afficher l'indicateur de niveau de zoom au dessus de la carte de GÉO
     */
    @JvmStatic
    fun isZoomLevelIndicatorEnabled(context: Context) = zoomIndicator.getValue(context) || disableMaxZoom.getValue(context)
}
