/*
 * Collects analytics tag variables in a string map through chained setters, each writing fixed
 * TagTemplateKeys entries and returning the same builder. Nulls, booleans and domain objects are
 * turned into fixed strings such as "NA", the empty string, OUI/NON or "0"/"1". The send and
 * update methods then pass the whole map, with a view id, to the shared statsWrapper. The map
 * belongs to one builder and nothing in this class removes entries, so later setters overwrite
 * earlier ones and every send carries all values set so far. The session-start flag and the
 * wrapper live in the companion and are shared by all instances.
 */
package com.calvevel.app.stats

import android.content.Context

import androidx.annotation.VisibleForTesting

import com.pellenia.DataXYHelper
import com.calvevel.app.R
import com.calvevel.app.pages.categoriesmenu.CategoriesMenuItem
import com.calvevel.app.routes.CalvevelMultiPathRouteHolder
import com.calvevel.app.util.BluetoothHelper
import com.calvevel.app.util.ShareTypeHelper
import com.calvevel.app.util.StringUtils
import com.calvevel.app.util.didomi.DidomiHelper
import com.calvevel.common.model.LatLng
import com.calvevel.stats.TagTemplateKeys
import com.calvevel.utils.ConnectivityUtil
import com.calvevel.utils.Logger
import com.calvevel.utils.PermissionHelper
import com.calvevel.utils.PreferencesHelper
import com.calvevel.webservices.resource.json.Suggestion
import com.calvevel.webservices.resource.model.dao.CalvevelApplicationContent
import com.calvevel.webservices.resource.model.dao.CalvevelContact
import com.calvevel.webservices.resource.model.dao.CalvevelLocation
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathRoute
import com.calvevel.webservices.resource.model.dao.CalvevelVde
import com.calvevel.webservices.resource.model.dao.multipath.MultiPathTransportModeGroup

import java.net.URLEncoder
import java.util.Locale

import org.json.JSONArray
import org.json.JSONException

/**
 * Sets the custom variables of the stats tags
 * Wraps the functions of StatsWrapper
 */
class StatsBuilder {
    /**
     * Marker annotation kept at runtime and placed on the parameter of setLandingPage; it has no
     * members and nothing in this class reads it.
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class LandingPage

    /**
     * Replaceable handle to the companion; setQuery and setItineraryInputs call getSuggestionType
     * and getLocationContext through it rather than directly.
     */
    @VisibleForTesting
    var companion: Companion = StatsBuilder.Companion

    /**
     * Read only by sendPrivacyLaunchStat, for the flag saying whether data use for stats is
     * allowed.
     */
    @VisibleForTesting
    var didomiHelper: DidomiHelper = DidomiHelper

    /**
     * Supplies three of the flags sent by sendPrivacyLaunchStat: profiling, anonymous studies and
     * DTS.
     */
    @VisibleForTesting
    var dataXYHelper: DataXYHelper = DataXYHelper

    /**
     * Queried only by setConnectivity.
     */
    @VisibleForTesting
    var connectivityUtil: ConnectivityUtil = ConnectivityUtil

    /**
     * Queried only by sendPrivacyLaunchStat for the bluetooth state of the device.
     */
    @VisibleForTesting
    var bluetoothHelper: BluetoothHelper = BluetoothHelper

    @VisibleForTesting
    val params = HashMap<String, String>()

    fun setPrefMode(prefMode: String): StatsBuilder {
        params[TagTemplateKeys.SELECTION_MODE] = prefMode
        return this
    }

    fun setPhoneProviderPartner(phoneProviderPartner: String?): StatsBuilder {
        // Both null and "" become "NA", so this tag is never empty.
        params[TagTemplateKeys.PHONE_PROVIDER_PARTNER] = if (phoneProviderPartner.isNullOrEmpty()) {
            NOT_AVAILABLE
        } else {
            phoneProviderPartner
        }
        return this
    }

    /**
     * id of the mode for the selector
     */
    fun setSliderMode(modeId: String?): StatsBuilder {
        // Only null becomes "NA"; an empty string is stored as is, unlike setPhoneProviderPartner.
        params[TagTemplateKeys.ID_MODE] = modeId ?: NOT_AVAILABLE
        return this
    }

    fun setOptionsChanged(changed: Boolean): StatsBuilder {
        params[TagTemplateKeys.OPTIONS_CHANGED] = if (changed) YES else NO
        return this
    }

    fun setDateChanged(changed: Boolean): StatsBuilder {
        params[TagTemplateKeys.CALENDAR_CHANGED] = if (changed) YES else NO
        return this
    }

    fun setContactAccessAllowed(allowed: Boolean): StatsBuilder {
        params[TagTemplateKeys.CONTACT_ACCES_ALLOWED] = if (allowed) YES else NO
        return this
    }

    fun setHostelRoomDatesChanged(changed: Boolean): StatsBuilder {
        // A change writes the empty string and no change writes "N"; this tag does not use the
        // OUI/NON pair.
        params[TagTemplateKeys.HOSTEL_ROOM_AVAILABILITIES_DATE_CHANGED] = if (changed) EMPTY else "N"
        return this
    }

    fun setHostelRoomResults(hasResult: Boolean): StatsBuilder {
        // Having results writes the empty string; no result writes "0".
        params[TagTemplateKeys.HOSTEL_ROOM_AVAILABILITIES_RESULTS] = if (hasResult) EMPTY else ZERO_VALUE
        return this
    }

    /**
     * The three setIsFrom helpers and clearXto below all write this one key, so only the last call
     * before a send counts.
     */
    fun setXto(xto: String): StatsBuilder {
        params[TagTemplateKeys.XTO] = xto
        return this
    }

    fun clearXto(): StatsBuilder {
        return setXto(EMPTY)
    }

    fun setIsFromAppIndexing(): StatsBuilder {
        return setXto(SOURCE_APP_INDEXING)
    }

    fun setIsFromUniversalUrl(): StatsBuilder {
        return setXto(SOURCE_UNIVERSAL_URL)
    }

    fun setIsFromShortcut(): StatsBuilder {
        return setXto(SOURCE_SHORTCUT)
    }

    fun setUserId(userId: String, idClient: String): StatsBuilder {
        params[TagTemplateKeys.USER_ID] = userId
        params[TagTemplateKeys.ID_CLIENT] = idClient
        return this
    }

    fun setOptionsGPS(name: String): StatsBuilder {
        params[TagTemplateKeys.OPTIONS_GPS] = name
        return this
    }

    fun setStateGPSHomeLaunch(state: String): StatsBuilder {
        params[TagTemplateKeys.STATE_GPS_HOME_LAUNCH] = state
        return this
    }

    fun setGPSActivation(activate: Boolean): StatsBuilder {
        params[TagTemplateKeys.ACTIVATION_GPS] = if (activate) ACTIVATION_ON else ACTIVATION_OFF
        return this
    }

    fun setMicroActivation(activate: Boolean): StatsBuilder {
        params[TagTemplateKeys.ACTIVATION_MICRO] = if (activate) MICRO_SEARCH else MICRO_CANCEL
        return this
    }

    fun setJourneyType(home: Boolean): StatsBuilder {
        params[TagTemplateKeys.JOURNEY_TYPE] = if (home) JOURNEY_HOME else JOURNEY_WORK
        return this
    }

    fun setLabelCTA(watchItinerary: Boolean): StatsBuilder {
        params[TagTemplateKeys.LABEL_CTA] = if (watchItinerary) LABEL_VOIR else LABEL_ADD_ADDRESS
        return this
    }

    fun setFailRoute(fail: Boolean?): StatsBuilder {
        // Tri-state: true gives OUI, false gives NON, and null gives the empty string.
        params[TagTemplateKeys.FAIL_ROUTE] = if (fail == true) {
            YES
        } else if (fail == false) {
            NO
        } else {
            EMPTY
        }
        return this
    }

    fun setIsFullScreen(isFullScreen: Boolean): StatsBuilder {
        // Full screen writes the literal "fullscreen"; otherwise the tag is "NA" rather than a
        // negative value.
        params[TagTemplateKeys.IS_FULLSCREEN] = if (isFullScreen) "fullscreen" else NOT_AVAILABLE
        return this
    }

    fun setScreenSize(size: String): StatsBuilder {
        params[TagTemplateKeys.SIZE] = size
        return this
    }

    fun setIncr(routeOriginalPosition: Int): StatsBuilder {
        params[TagTemplateKeys.INCR] = routeOriginalPosition.toString()
        return this
    }

    fun setPos(routeSectionPosition: Int, routeItemPosition: Int): StatsBuilder {
        // Section 2 and item 5, for example, give "(2,5)".
        val pos = "($routeSectionPosition,$routeItemPosition)"
        params[TagTemplateKeys.POS_ITI_ACTION] = pos
        return this
    }

    fun setOrientation(isPortrait: Boolean): StatsBuilder {
        // Portrait writes "0" and landscape writes "1".
        params[TagTemplateKeys.ORIENTATION] = if (isPortrait) "0" else "1"
        return this
    }

    fun setGPSLoadingDuration(duration: Int): StatsBuilder {
        params[TagTemplateKeys.GPS_LOADING_DURATION] = duration.toString()
        return this
    }

    fun setMapCenter(center: LatLng?): StatsBuilder {
        // A null center leaves any earlier MAP_CENTER in place. Longitude comes first, so latitude
        // 48.85 and longitude 2.35 give "2.35,48.85".
        center?.let {
           params[TagTemplateKeys.MAP_CENTER] =
                "${center.longitude},${center.latitude}"
        }
        return this
    }

    fun setZoomLevel(zoomLevel: Double): StatsBuilder {
        params[TagTemplateKeys.ZOOM_LEVEL] = zoomLevel.toString()
        return this
    }

    fun setShareType(shareType: ShareTypeHelper.ShareType): StatsBuilder {
        params[TagTemplateKeys.SHARE_TYPE] = shareType.statName
        return this
    }

    fun setLandingPage(@LandingPage landingPage: String): StatsBuilder {
        params[TagTemplateKeys.LANDING_PAGE] = landingPage
        return this
    }

    fun setFlyDistance(distance: Int): StatsBuilder {
        params[TagTemplateKeys.ROUTE_DISTANCE] = distance.toString()
        return this
    }

    fun setFuel(fuel: String): StatsBuilder {
        params[TagTemplateKeys.FUEL] = fuel
        return this
    }

    fun setVehicle(vehicle: String): StatsBuilder {
        params[TagTemplateKeys.VEHICLE] = vehicle
        return this
    }

    fun setMultiPathQueryId(sessionId: String?): StatsBuilder {
        // This key is shared with setRoadBookQueryId, so whichever of the two runs last sets
        // QUERY_ID.
        params[TagTemplateKeys.QUERY_ID] = sessionId ?: EMPTY
        return this
    }

    fun setMultiPathResultType(typeProposition: String): StatsBuilder {
        params[TagTemplateKeys.MULTIPATH_RESULT_TYPE] = typeProposition
        return this
    }

    fun setRoadBookQueryId(sessionId: String?): StatsBuilder {
        params[TagTemplateKeys.QUERY_ID] = sessionId ?: EMPTY
        return this
    }

    fun setRubricCMM(calvevelLocation: CalvevelLocation?): StatsBuilder {
        // The "NA" fallback goes through the same normalization in setRubricCMM(String), so it is
        // lowercased too.
        val rubricId = calvevelLocation?.rubricId ?: NOT_AVAILABLE
        return setRubricCMM(rubricId)
    }

    fun setItineraryStep(itineraryStep: Int): StatsBuilder {
        params[TagTemplateKeys.ITI_STEP] = itineraryStep.toString()
        return this
    }

    fun setCardType(addressCard: Boolean): StatsBuilder {
        params[TagTemplateKeys.CARD_TYPE] = if (addressCard) CARD_ADDRESS else CARD_POI
        return this
    }

    fun setAppId(appId: String?): StatsBuilder {
        // null becomes "NA". The overloads below take an app id from different models and all end
        // here, writing the single APP_ID key.
        params[TagTemplateKeys.APP_ID] = appId ?: NOT_AVAILABLE
        return this
    }

    fun setAppId(calvevelLocation: CalvevelLocation?): StatsBuilder {
        // For a location, the main provider serves as the app id.
        return setAppId(calvevelLocation?.mainProvider)
    }

    fun setAppId(applicationContent: CalvevelApplicationContent?): StatsBuilder {
        return setAppId(applicationContent?.appId)
    }

    fun setCalvevelContact(calvevelContact: CalvevelContact?): StatsBuilder {
        // Despite its name, this writes only APP_ID, taken from the contact.
        return setAppId(calvevelContact?.appId)
    }

    fun setRubric(calvevelLocation: CalvevelLocation?): StatsBuilder {
        val rubricId = calvevelLocation?.rubricId ?: NOT_AVAILABLE
        return setRubric(rubricId)
    }

    fun setRubric(location: CalvevelLocation?, applicationRubric: String?): StatsBuilder {
        // A non-empty application rubric takes precedence; a null or empty one falls back to the
        // location's rubric, or to "NA".
        return if (applicationRubric.isNullOrEmpty()) {
            setRubric(location)
        } else {
            setRubric(applicationRubric)
        }
    }

    fun setRubric(rubric: String): StatsBuilder {
        // Rubrics are sent without spaces nor accents, in lower case
        val rubricValue = StringUtils.stripAccents(rubric.replace(" ", "")).lowercase(Locale.getDefault())
        params[TagTemplateKeys.RUBRIC] = rubricValue
        return this
    }

    fun setRubricCMM(rubric: String): StatsBuilder {
        // Rubrics are sent without spaces nor accents, in lower case
        val rubricValue = StringUtils.stripAccents(rubric.replace(" ", "")).lowercase(Locale.getDefault())
        params[TagTemplateKeys.RUBRIC_CMM] = rubricValue
        return this
    }

    fun setLocationType(location: CalvevelLocation?): StatsBuilder {
        params[TagTemplateKeys.LOCATION_TYPE] = getLocationType(location)
        return this
    }

    @VisibleForTesting
    fun getLocationType(location: CalvevelLocation?) = when (location?.type) {
        CalvevelLocation.Type.LOCATION -> CONTEXT_ADDRESS
        CalvevelLocation.Type.FDP_POI, CalvevelLocation.Type.POI -> CONTEXT_POI
        CalvevelLocation.Type.MY_POSITION -> CONTEXT_POSITION
        else -> NOT_AVAILABLE
    }

    fun setClickContextFavorite(adding: Boolean): StatsBuilder {
        params[TagTemplateKeys.CLIC_CONTEXT] = if (adding) CLICK_ADD else CLICK_REMOVE
        return this
    }

    fun setDepartureAndArrival(departure: CalvevelLocation?, arrival: CalvevelLocation?): StatsBuilder {
        // Both calls write their own departure or arrival key set, so address codes for both ends
        // are present in every case.
        setCalvevelLocation(departure, true)
        setCalvevelLocation(arrival, false)
        // A POI arrival takes precedence over a POI departure. When neither end is a POI, both
        // itinerary keys become "NA".
        if (arrival != null && arrival.isPoi()) {
            params[TagTemplateKeys.ITI_APP_ID] = arrival.mainProvider ?: NOT_AVAILABLE
            // The rubric is stored raw here, without the space, accent and case normalization of
            // setRubric.
            params[TagTemplateKeys.ITI_RUBRIC] = arrival.rubricId
        } else if (departure != null && departure.isPoi()) {
            params[TagTemplateKeys.ITI_APP_ID] = departure.mainProvider ?: NOT_AVAILABLE
            params[TagTemplateKeys.ITI_RUBRIC] = departure.rubricId
        } else {
            params[TagTemplateKeys.ITI_APP_ID] = NOT_AVAILABLE
            params[TagTemplateKeys.ITI_RUBRIC] = NOT_AVAILABLE
        }
        return this
    }

    fun setFavoriteClickLabelHome(): StatsBuilder {
        params[TagTemplateKeys.CLIC_LABEL] = LABEL_HOME
        return this
    }

    fun setFavoriteClickLabelWork(): StatsBuilder {
        params[TagTemplateKeys.CLIC_LABEL] = LABEL_WORK
        return this
    }

    fun setFavoriteClickLabelOther(): StatsBuilder {
        params[TagTemplateKeys.CLIC_LABEL] = LABEL_OTHER_FAVORITE
        return this
    }

    fun setLocation(calvevelLocation: CalvevelLocation?): StatsBuilder {
        // Nothing is written when the location or its coordinate is null. The value is longitude
        // first, then latitude, as in setMapCenter.
        calvevelLocation?.let {
            calvevelLocation.coordinate?.let { coordinate ->
                params[TagTemplateKeys.LOCATION_COORD] = "${coordinate.longitude},${coordinate.latitude}"
            }
        }
        return this
    }

    fun setCalvevelLocation(location: CalvevelLocation?): StatsBuilder {
        // Fills only the departure-side keys. POI_ID gets the uid for a POI and the empty string
        // otherwise, including for a POI with no uid.
        setCalvevelLocation(location, true)
        val poiId =
            if (location != null && location.isPoi()) location.uid ?: EMPTY else EMPTY
        params[TagTemplateKeys.POI_ID] = poiId
        return this
    }

    @VisibleForTesting
    fun setCalvevelLocation(location: CalvevelLocation?, isDeparture: Boolean) {
        // Each key below is picked by isDeparture, so the same body serves both ends of a route.
        val calvevelTownCode = if (isDeparture) TagTemplateKeys.DEPARTURE_TOWN_CODE else TagTemplateKeys.ARRIVAL_TOWN_CODE
        val calvevelPostalCode =
            if (isDeparture) TagTemplateKeys.DEPARTURE_POSTAL_CODE else TagTemplateKeys.ARRIVAL_POSTAL_CODE
        val calvevelCountryCode =
            if (isDeparture) TagTemplateKeys.DEPARTURE_COUNTRY_CODE else TagTemplateKeys.ARRIVAL_COUNTRY_CODE

        val calvevelSubCountryCode =
            if (isDeparture) TagTemplateKeys.DEPARTURE_SUB_COUNTRY_CODE else TagTemplateKeys.ARRIVAL_SUB_COUNTRY_CODE
        val calvevelContext =
            if (isDeparture) TagTemplateKeys.DEPARTURE_CONTEXT_TYPE else TagTemplateKeys.ARRIVAL_CONTEXT_TYPE
        // The context type is "NA" for a null or unknown location, while the four address codes
        // fall back to the empty string.
        params[calvevelContext] = getLocationType(location)
        val calvevelAddress = location?.address
        params[calvevelTownCode] = calvevelAddress?.townCode.orEmpty()
        params[calvevelPostalCode] = calvevelAddress?.postalCode.orEmpty()
        // The country codes are turned into strings with toString before the null fallback is
        // applied.
        params[calvevelCountryCode] = calvevelAddress?.countryCode?.toString().orEmpty()
        params[calvevelSubCountryCode] = calvevelAddress?.subCountryCode?.toString().orEmpty()
    }

    fun setQuery(query: String, suggestion: Suggestion?): StatsBuilder {
        params[TagTemplateKeys.QUERY] = query
        // Both lookups go through the replaceable companion field. A null suggestion gives "NA"
        // for both.
        params[TagTemplateKeys.SUGGESTION_TYPE] = companion.getSuggestionType(suggestion)
        params[TagTemplateKeys.LOCATION_CONTEXT] = companion.getLocationContext(suggestion)
        return this
    }

    fun clearLocationContext(): StatsBuilder {
        params[TagTemplateKeys.LOCATION_CONTEXT] = NOT_AVAILABLE
        return this
    }

    fun setQueryType(location: CalvevelLocation?): StatsBuilder {
        // A null or unlisted type leaves the query type empty, not "NA". MY_POSITION counts as an
        // address here, although getLocationType reports it as "position".
        var queryType = ""
        when (location?.type) {
            CalvevelLocation.Type.LOCATION, CalvevelLocation.Type.MY_POSITION -> queryType = QUERY_TYPE_ADDRESS
            CalvevelLocation.Type.FDP_POI, CalvevelLocation.Type.POI -> queryType = QUERY_TYPE_NAME
            else -> {}
        }
        params[TagTemplateKeys.QUERY_TYPE] = queryType
        return this
    }

    fun setCategoriesMenuHits(items: Set<CategoriesMenuItem>, filterItems: Set<CategoriesMenuItem>): StatsBuilder {
        // Each set is serialized separately; an empty set gives "[]".
        params[TagTemplateKeys.CATEGORIES_MENU_HITS] = toJson(items)
        params[TagTemplateKeys.CATEGORIES_MENU_FILTER_HITS] = toJson(filterItems)
        return this
    }

    fun setCategoriesMenuItem(item: CategoriesMenuItem, filtered: Boolean, timestamp: Long): StatsBuilder {
        val ids = buildCategoriesMenuItemIds(item)
        val novelty = if (item.isNew) "New" else NOT_AVAILABLE
        // Favourite takes precedence over history when both flags are set.
        val from = when {
            item.isMarkedAsFavorite -> "Favori"
            item.isFromHistory -> "Histo"
            else -> NOT_AVAILABLE
        }
        val filter = if (filtered) "filtreOUI" else "filtreNON"
        params[TagTemplateKeys.CATEGORIES_MENU_ITEM_RUBRIC] = ids
        // For ids [12,34], a new, favourite and filtered item gives "12,34_New_Favori_filtreOUI",
        // and a plain unfiltered one gives "12,34_NA_NA_filtreNON".
        params[TagTemplateKeys.CATEGORIES_MENU_ITEM_LABEL] = arrayOf(ids, novelty, from, filter).joinToString("_")
        // Holds the item's JSON with a timestamp added, or the empty string if serialization
        // fails.
        params[TagTemplateKeys.CATEGORIES_MENU_ITEM_POST] = toJson(item, timestamp)
        // The joined ids also become RUBRIC after setRubric's normalization.
        setRubric(ids)
        return this
    }

    fun setCategoriesMenuTimestamp(timestamp: Long): StatsBuilder {
        params[TagTemplateKeys.CATEGORIES_MENU_START] = timestamp.toString()
        return this
    }

    fun setCategoriesMenuItemFavorite(item: CategoriesMenuItem): StatsBuilder {
        val ids = buildCategoriesMenuItemIds(item)
        params[TagTemplateKeys.CATEGORIES_MENU_ITEM_FAVORITE] = ids
        // Like setCategoriesMenuItem, this also overwrites RUBRIC with the normalized ids.
        setRubric(ids)
        return this
    }

    fun setConnectivity(context: Context): StatsBuilder {
        val isConnected =
            connectivityUtil.isConnectedOrConnecting(context)
        // Connected writes "0" and not connected writes "1", the reverse of STEP_USE and
        // MY_LOCATION_USE, where "1" means present.
        params[TagTemplateKeys.IS_CONNECTED] = if (isConnected) ZERO_FLAG else ONE
        return this
    }

    fun setAccountPageConnected(connected: Boolean): StatsBuilder {
        // Stores the enum constant's name as the page value.
        val statsPage = if (connected) StatsPage.Compte_AccueilConnecte else StatsPage.Compte_AccueilNonConnecte

        params[TagTemplateKeys.LATERAL_MENU_PAGE] = statsPage.name
        return this
    }

    fun setClickContextLogOut(): StatsBuilder {
        params[TagTemplateKeys.CLIC_CONTEXT] = CLICK_LOG_OUT
        return this
    }

    fun setClickContextDeleteAccount(): StatsBuilder {
        params[TagTemplateKeys.CLIC_CONTEXT] = CLICK_DELETE_ACCOUNT
        return this
    }

    fun setClickContextCreateAccountWithEmail(): StatsBuilder {
        params[TagTemplateKeys.CLIC_CONTEXT] = CLICK_EMAIL
        return this
    }

    fun setUserAccountId(id: String?): StatsBuilder {
        val accountId = id ?: EMPTY
        params[TagTemplateKeys.USER_ACCOUNT_ID] = accountId
        return this
    }

    fun setItineraryInputs(departure: Suggestion?, step: Suggestion?, arrival: Suggestion?, isMyLocationUse: Boolean): StatsBuilder {
        // Steps get a type but no context; only departure and arrival get a location context.
        params[TagTemplateKeys.DEPARTURE_TYPE] = companion.getSuggestionType(departure)
        params[TagTemplateKeys.STEP_TYPE] = companion.getSuggestionType(step)
        params[TagTemplateKeys.ARRIVAL_TYPE] = companion.getSuggestionType(arrival)
        params[TagTemplateKeys.DEPARTURE_CONTEXT] = companion.getLocationContext(departure)
        params[TagTemplateKeys.ARRIVAL_CONTEXT] = companion.getLocationContext(arrival)
        // Any non-null step counts as used.
        params[TagTemplateKeys.STEP_USE] = if (step != null) ONE else ZERO_FLAG
        params[TagTemplateKeys.MY_LOCATION_USE] = if (isMyLocationUse) ONE else ZERO_FLAG
        return this
    }

    @Synchronized
    fun setTransportModeAndRouteType(provider: String?, routeType: String?): StatsBuilder {

        params[TagTemplateKeys.TRANSPORT_MODE] = provider ?: EMPTY
        // A non-empty route type is stored with a leading underscore, so "express" gives
        // "_express"; null or empty gives the empty string.
        val routeParam = if (routeType.isNullOrEmpty()) EMPTY else "_$routeType"
        params[TagTemplateKeys.TRANSPORT_ROUTE_TYPE] = routeParam
        return this
    }

    @Synchronized
    fun setTransportGroupAndMode(provider: String?, transportGroupId: String?): StatsBuilder {
        params[TagTemplateKeys.TRANSPORT_MODE] = if (provider.isNullOrEmpty()) EMPTY else provider
        params[TagTemplateKeys.TRANSPORT_GROUP] = if (transportGroupId.isNullOrEmpty()) EMPTY else transportGroupId
        return this
    }

    @Synchronized
    fun setTransportGroupAndMode(routeHolder: CalvevelMultiPathRouteHolder?): StatsBuilder {
        // Any null link in the chain falls back to the empty string.
        params[TagTemplateKeys.TRANSPORT_MODE] = routeHolder?.parentProvider?.provider ?: EMPTY
        params[TagTemplateKeys.TRANSPORT_GROUP] =
            routeHolder?.parentProvider?.parentGroup?.multiPathTransportModeGroup?.id ?: EMPTY
        val routeType = routeHolder?.calvevelMultiPathRoute?.routeType
        params[TagTemplateKeys.TRANSPORT_ROUTE_TYPE] = if (routeType.isNullOrEmpty()) EMPTY else "_$routeType"
        return this
    }

    fun setFilterValues(filterValues: Array<String>?): StatsBuilder {
        // A null or empty array gives the empty string; otherwise the values are joined with
        // colons, so ["wifi","parking"] gives "wifi:parking".
        val param = if (filterValues.isNullOrEmpty()) {
            EMPTY
        } else {
            filterValues.joinToString(":")
        }
        params[TagTemplateKeys.POI_FILTER_VALUES] = param
        return this
    }

    fun setVde(vde: CalvevelVde): StatsBuilder {
        return setAppId(vde.appId)
    }

    @Synchronized
    fun setTransportGroupAndMode(transportModeGroup: MultiPathTransportModeGroup?, providerName: String?): StatsBuilder {
        val stringList = transportModeGroup?.possibleTransportProviderNames
        // When the group is null or lists no provider names, nothing is written and earlier
        // transport values stay. Otherwise the mode is providerName if it is non-empty, or else
        // the first possible provider name, and the route type is cleared.
        if (transportModeGroup != null && !stringList.isNullOrEmpty()) {
            params[TagTemplateKeys.TRANSPORT_MODE] = providerName?.takeIf { it.isNotEmpty() } ?: stringList.first()
            params[TagTemplateKeys.TRANSPORT_GROUP] = transportModeGroup.id
            params[TagTemplateKeys.TRANSPORT_ROUTE_TYPE] = ""
        }
        return this
    }

    @Synchronized
    fun setTransportGroupAndMode(route: CalvevelMultiPathRoute, transportGroupId: String?): StatsBuilder {
        // Here the transport mode is stored without a null fallback, and the route type is read
        // without a null check.
        params[TagTemplateKeys.TRANSPORT_MODE] = route.transportMode
        params[TagTemplateKeys.TRANSPORT_GROUP] = if (transportGroupId.isNullOrEmpty()) "" else transportGroupId
        params[TagTemplateKeys.TRANSPORT_ROUTE_TYPE] = if (route.routeType.isEmpty()) "" else "_${route.routeType}"
        return this
    }

    fun setScopeContext(statsPage: StatsPage): StatsBuilder {
        params[TagTemplateKeys.SCOPE_CONTEXT] = statsPage.name
        return this
    }

    fun setTargetUrl(targetUrl: String): StatsBuilder {
        // Form URL encoding in UTF-8: a space becomes "+" and "/" becomes "%2F", so "a b/c" is
        // stored as "a+b%2Fc".
        params[TagTemplateKeys.TARGET_URL] = URLEncoder.encode(targetUrl, "UTF-8")
        return this
    }

    @VisibleForTesting
    fun toJson(items: Set<CategoriesMenuItem>): String {
        // Each item's jsonStat is appended. An item that raises JSONException is printed and left
        // out, so the array can hold fewer entries than the set.
        val array = JSONArray()
        items.forEach {
            try {
                array.put(it.jsonStat)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        return array.toString()
    }

    @VisibleForTesting
    fun toJson(item: CategoriesMenuItem, timestamp: Long): String {
        return try {
            // Adds a "timestamp" field to the object returned by jsonStat and serializes it. A
            // JSONException yields the empty string.
            item.jsonStat.apply { put("timestamp", timestamp) }.toString()
        } catch (e: JSONException) {
            e.printStackTrace()
            ""
        }
    }

    @VisibleForTesting
    fun buildCategoriesMenuItemIds(item: CategoriesMenuItem): String = item.id.joinToString(",")

    fun sendSessionStart(context: Context) {
        // The guard flag is in the companion, so only the first call among all builders in the
        // process goes on to sendPrivacyLaunchStat. The flag is set after that call returns.
        if (!sHasSessionStartBeenSent) {
            Logger.d()
            sendPrivacyLaunchStat(context)
            sHasSessionStartBeenSent = true
        }
    }

    fun hasSessionStarted() = sHasSessionStartBeenSent

    @VisibleForTesting
    fun sendPrivacyLaunchStat(context: Context) {
        // On the first launch nothing is sent; the launch preference is just cleared, so the
        // privacy stat first goes out on a later session start.
        val preferencesHelper = PreferencesHelper.getInstance(context)
        if (!preferencesHelper.isFirstApplicationLaunch) {
            // Background location permission gives "true", fine location alone gives "inuse", and
            // neither gives "false"; the background check runs first.
            var statusLoc = "false"
            if (PermissionHelper.checkForBackgroundLocationPermission(context)) {
                statusLoc = "true"
            } else if (PermissionHelper.checkForFineLocationPermission(context)) {
                statusLoc = IN_USE
            }
            // setPrivacyLaunch writes into this builder's own params, so any values set earlier
            // are also sent with stats_privacy_launch.
            setPrivacyLaunch(
                statusLoc,
                didomiHelper.isPrivacyDataUsageForStatAllowed(),
                this.dataXYHelper.isProfilingEnabled(),
                this.dataXYHelper.isAnonymousStudiesLogEnabled(),
                this.dataXYHelper.isDTSEnabled(),
                this.bluetoothHelper.isBluetoothEnabled(context)
            ).sendDisplayStat(R.id.stats_privacy_launch)
        } else {
            preferencesHelper.saveFirstApplicationLaunch(false)
        }
    }

    fun sendClickStat(viewId: Int) {
        // The four methods below pass the live map, without copying it here, to the shared
        // wrapper.
        statsWrapper.sendClickStat(viewId, params)
    }

    fun sendDisplayStat(viewId: Int) {
        statsWrapper.sendDisplayStat(viewId, params)
    }

    fun updatePageStat(viewId: Int) {
        statsWrapper.updatePageStat(viewId, params)
    }

    fun updateStateParameters() {
        statsWrapper.updateStateParameters(params)
    }

    @VisibleForTesting
    fun setPrivacyLaunch(
        statusloc: String,
        stat: Boolean,
        geoPerso: Boolean,
        geoStudy: Boolean,
        geoPar: Boolean,
        bluetooth: Boolean
    ): StatsBuilder {
        // Booleans are written as "true"/"false", not as OUI/NON or "1"/"0" as elsewhere.
        params[TagTemplateKeys.STATUS_LOC] = statusloc
        params[TagTemplateKeys.STAT] = stat.toString()
        params[TagTemplateKeys.GEO_PERSO] = geoPerso.toString()
        params[TagTemplateKeys.GEO_STUDY] = geoStudy.toString()
        params[TagTemplateKeys.GEO_PAR] = geoPar.toString()
        params[TagTemplateKeys.BLUETOOTH] = bluetooth.toString()
        return this
    }

    fun sendRichMediaStat(id: Int) {
        statsWrapper.sendRichMediaStat(id, params)
    }

    fun sendOnboardingStat(action: String) {
        // ACTION stays in params after the send, so later sends from this builder carry it too.
        params[TagTemplateKeys.ACTION] = action
        sendDisplayStat(R.id.stats_onboarding)
    }

    companion object {
        /**
         * Shared by every builder instance in the process; set only by sendSessionStart.
         */
        @VisibleForTesting
        var sHasSessionStartBeenSent = false

        /**
         * Single wrapper used by all instances for clicks, displays, page updates, state
         * parameters and rich media.
         */
        @VisibleForTesting
        var statsWrapper: StatsWrapper = StatsWrapper

        const val SOURCE_APP_INDEXING = "CS1-5-[AppIndexing]"
        const val SOURCE_UNIVERSAL_URL = "CS1-4-[UrlUniverselles]"
        const val SOURCE_SHORTCUT = "CS3-107-[Shortcut]"
        const val FIRST_LAUNCH = "firstlaunch"
        const val ACCEPT_BKG = "acceptbkg"
        const val IN_USE = "inuse"
        const val ONE = "1"
        const val ONE_FLAG = "1"
        const val ZERO_FLAG = "0"
        const val ZERO_VALUE = "0"
        const val CARD_ADDRESS = "FicheAdresse"
        const val CARD_POI = "FichePOI"
        const val JOURNEY_HOME = "trajetmaison"
        const val JOURNEY_WORK = "trajettravail"
        const val LABEL_VOIR = "voirlesitineraires"
        const val LABEL_ADD_ADDRESS = "ajouteradresse"
        const val LABEL_HOME = "maison"
        const val LABEL_WORK = "travail"
        const val LABEL_OTHER_FAVORITE = "autresFavoris"
        const val LANDING_PAGE_ITINERARY = "itineraire"
        const val LANDING_PAGE_SEARCH = "adresse"
        const val EMPTY = ""
        const val YES = "OUI"
        const val NO = "NON"
        const val ACTIVATION_ON = "Activation"
        const val ACTIVATION_OFF = "Desactivation"
        const val MULTIPATH_RESULT_TYPE_TOP = "resultatTop"
        const val MULTIPATH_RESULT_TYPE_NORMAL = "resultat"
        const val MULTIPATH_RESULT_TYPE_MORE_TRIPS = "voirplusdetrajets"
        const val MULTIPATH_RESULT_TYPE_OTHER = "autresModes"
        const val MICRO_SEARCH = "rechercher"
        const val MICRO_CANCEL = "annuler"
        const val GPS_HOME_LAUNCH_YES = "Oui"
        const val GPS_HOME_LAUNCH_TOGGLE = "Toggle_activation"
        const val GPS_HOME_LAUNCH_NO = "Non_Merci"
        const val GPS_SETTINGS_NIGHT = "GPS_ModeNuit"
        const val GPS_SETTINGS_SPEED = "GPS_Vitesse"
        const val GPS_SETTINGS_VOCAL = "GPS_Vocal"
        const val GPS_SETTINGS_TRAFFIC = "GPS_InfoTrafic"
        const val CLICK_ADD = "ajout"
        const val CLICK_REMOVE = "suppression"
        const val CLICK_LOG_OUT = "sedeconnecter"
        const val CLICK_DELETE_ACCOUNT = "supprimer"
        const val CLICK_EMAIL = "Email"

        const val QUERY_TYPE_NAME = "nom"
        /**
         * Reuses the value of CONTEXT_ADDRESS, "adresse".
         */
        const val QUERY_TYPE_ADDRESS = StatsBuilder.CONTEXT_ADDRESS

        @VisibleForTesting
        fun getSuggestionType(suggestion: Suggestion?): String {
            var suggestionType = NOT_AVAILABLE
            when (suggestion?.type) {
                Suggestion.Type.address -> suggestionType = TYPE_ADDRESS
                Suggestion.Type.poi, Suggestion.Type.rubric, Suggestion.Type.store_chain -> suggestionType = TYPE_POI
                Suggestion.Type.localHistory -> suggestionType = TYPE_HISTORY
                Suggestion.Type.myLocation -> suggestionType = TYPE_POSITION
                Suggestion.Type.favoritesHome,
                Suggestion.Type.favoritesWork,
                Suggestion.Type.favoritesOther -> suggestionType = TYPE_FAVORITES
                else -> {}
            }
            return suggestionType
        }

        const val TYPE_POSITION = "Position"
        const val TYPE_HISTORY = "Historique"
        const val TYPE_ADDRESS = "Adresse"
        const val TYPE_POI = "POI"
        const val TYPE_FAVORITES = "Favoris"

        const val NOT_AVAILABLE = "NA"
        const val CONTEXT_HISTORY = "historique"
        const val CONTEXT_FAVORITE = "favori"
        const val CONTEXT_POSITION = "position"
        const val CONTEXT_ADDRESS = "adresse"
        const val CONTEXT_POI = "POI"
        @VisibleForTesting
        fun getLocationContext(suggestion: Suggestion?): String {
            return when (suggestion?.type) {
                Suggestion.Type.favoritesWork,
                Suggestion.Type.favoritesOther,
                Suggestion.Type.favoritesHome -> CONTEXT_FAVORITE
                Suggestion.Type.localHistory -> CONTEXT_HISTORY
                else -> NOT_AVAILABLE
            }
        }
    }
}
