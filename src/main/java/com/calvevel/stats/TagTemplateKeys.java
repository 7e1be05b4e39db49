/*
 * Collects placeholder tokens, each text wrapped in '#' signs, as string constants that other code
 * can use instead of repeating the literal. The constant name and the token text do not always
 * match, so searching templates must use the token itself. Three category menu tokens are plain
 * static fields that can be reassigned; the others are final.
 */
package com.calvevel.stats;

public class TagTemplateKeys {

    /**
     * In most entries the token is the constant name between '#' signs; the entries where they
     * differ are noted.
     */
    public static final String STEP_TYPE = "#STEP_TYPE#";

    public static final String TRANSPORT_GROUP = "#TRANSPORT_GROUP#";

    public static final String TRANSPORT_MODE = "#TRANSPORT_MODE#";

    public static final String TRANSPORT_ROUTE_TYPE = "#TRANSPORT_ROUTE_TYPE#";

    /**
     * The token text is TYPE_PROPOSITION, not the constant's name.
     */
    public static final String MULTIPATH_RESULT_TYPE = "#TYPE_PROPOSITION#";

    public static final String ITI_APP_ID = "#ITI_APP_ID#";

    public static final String ITI_STEP = "#ITI_STEP#";

    public static final String ITI_RUBRIC = "#ITI_RUBRIC#";

    public static final String JOURNEY_TYPE = "#JOURNEY_TYPE#";

    public static final String ROUTE_DISTANCE = "#ROUTE_DISTANCE#";

    public static final String LANDING_PAGE = "#LANDING_PAGE#";

    public static final String LATERAL_MENU_PAGE = "#LATERAL_MENU_PAGE#";

    public static final String PHONE_PROVIDER_PARTNER = "#PHONE_PROVIDER_PARTNER#";

    public static final String HOSTEL_ROOM_AVAILABILITIES_DATE_CHANGED = "#HOSTEL_ROOM_AVAILABILITIES_DATE_CHANGED#";

    public static final String HOSTEL_ROOM_AVAILABILITIES_RESULTS = "#HOSTEL_ROOM_AVAILABILITIES_RESULTS#";

    public static final String CONTACT_ACCES_ALLOWED = "#CONTACT_ACCES_ALLOWED#";

    public static final String SHARE_TYPE = "#SHARE_TYPE#";

    // ------- CATEGORIES MENU CONSTANTS ------
    /** Start of the categories menu */
    public static String CATEGORIES_MENU_START = "#HEXA_MENU_START#";
    /** Number of hits of the categories menu */
    public static String CATEGORIES_MENU_HITS = "#HEXA_MENU_HITS#";
    /** Number of hits of the categories menu filter */
    public static String CATEGORIES_MENU_FILTER_HITS = "#HEXA_MENU_FILTER_HITS#";
    /** Category selected by the user. */
    public static final String CATEGORIES_MENU_ITEM_LABEL = "#HEXA_MENU_ITEM_LABEL#";
    /** Position of the category selected by the user. */
    public static final String CATEGORIES_MENU_ITEM_POST = "#HEXA_MENU_ITEM_POST#";
    /** Rubric selected by the user. */
    public static final String CATEGORIES_MENU_ITEM_RUBRIC = "#HEXA_MENU_ITEM_RUBRIC#";
    /** Name of the favorite, if the category is one. */
    public static final String CATEGORIES_MENU_ITEM_FAVORITE = "#HEXA_MENU_ITEM_FAVORITE#";

    /**
     * Scope and location tokens are kept apart: LOCATION_CONTEXT and LOCATION_COORD are two
     * separate keys.
     */
    public static final String SCOPE_CONTEXT = "#SCOPE_CONTEXT#";

    public static final String LOCATION_CONTEXT = "#LOCATION_CONTEXT#";

    public static final String LOCATION_COORD = "#LOCATION_COORD#";

    /**
     * The arrival group pairs with the departure group through the same seven suffixes: context,
     * context type, type, postal code, town code, sub-country code and country code.
     */
    public static final String ARRIVAL_CONTEXT = "#ARRIVAL_CONTEXT#";

    public static final String ARRIVAL_CONTEXT_TYPE = "#ARRIVAL_CONTEXT_TYPE#";

    public static final String ARRIVAL_TYPE = "#ARRIVAL_TYPE#";

    public static final String ARRIVAL_POSTAL_CODE = "#ARRIVAL_POSTAL_CODE#";

    public static final String ARRIVAL_TOWN_CODE = "#ARRIVAL_TOWN_CODE#";

    public static final String ARRIVAL_SUB_COUNTRY_CODE = "#ARRIVAL_SUB_COUNTRY_CODE#";

    public static final String ARRIVAL_COUNTRY_CODE = "#ARRIVAL_COUNTRY_CODE#";

    /**
     * Departure tokens use the same seven suffixes as the arrival group, so a new arrival key
     * usually needs a departure twin.
     */
    public static final String DEPARTURE_CONTEXT = "#DEPARTURE_CONTEXT#";

    public static final String DEPARTURE_CONTEXT_TYPE = "#DEPARTURE_CONTEXT_TYPE#";

    public static final String DEPARTURE_TYPE = "#DEPARTURE_TYPE#";

    public static final String DEPARTURE_POSTAL_CODE = "#DEPARTURE_POSTAL_CODE#";

    public static final String DEPARTURE_TOWN_CODE = "#DEPARTURE_TOWN_CODE#";

    public static final String DEPARTURE_SUB_COUNTRY_CODE = "#DEPARTURE_SUB_COUNTRY_CODE#";

    public static final String DEPARTURE_COUNTRY_CODE = "#DEPARTURE_COUNTRY_CODE#";

    /**
     * The tokens from here to TARGET_URL match their constant names exactly.
     */
    public static final String MY_LOCATION_USE = "#MY_LOCATION_USE#";

    public static final String MAP_CENTER = "#MAP_CENTER#";

    public static final String PAGE = "#PAGE#";

    public static final String ZOOM_LEVEL = "#ZOOM_LEVEL#";

    public static final String POI_ID = "#POI_ID#";

    public static final String RUBRIC = "#RUBRIC#";

    public static final String LABEL_CTA = "#LABEL_CTA#";

    public static final String POS_ITI_ACTION = "#POS_ITI_ACTION#";

    public static final String CARD_TYPE = "#CARD_TYPE#";

    public static final String ACTION = "#ACTION#";

    public static final String IS_CONNECTED = "#IS_CONNECTED#";

    public static final String CLIC_CONTEXT = "#CLIC_CONTEXT#";

    public static final String CLIC_LABEL = "#CLIC_LABEL#";

    public static final String FAIL_ROUTE = "#FAIL_ROUTE#";

    public static final String TARGET_URL = "#TARGET_URL#";

    /**
     * The token is CALENDOUINON, not the constant's name.
     */
    public static final String CALENDAR_CHANGED = "#CALENDOUINON#";

    /**
     * The token is OPTIONSOUINON, not the constant's name.
     */
    public static final String OPTIONS_CHANGED = "#OPTIONSOUINON#";

    /**
     * The token is the short QID rather than QUERY_ID.
     */
    public static final String QUERY_ID = "#QID#";

    public static final String XTO = "#XTO#";

    public static final String SIZE = "#SIZE#";

    public static final String INCR = "#INCR#";

    /**
     * RUBRIC_CMM is its own token, separate from RUBRIC and ITI_RUBRIC.
     */
    public static final String RUBRIC_CMM = "#RUBRIC_CMM#";

    public static final String QUERY = "#QUERY#";

    public static final String QUERY_TYPE = "#QUERY_TYPE#";

    public static final String POI_FILTER_VALUES = "#POI_FILTER_VALUES#";

    public static final String SELECTION_MODE = "#SELECTION_MODE#";

    /**
     * The token is the short MID. USER_ACCOUNT_ID below is a separate token with its own name.
     */
    public static final String USER_ID = "#MID#";

    public static final String SUGGESTION_TYPE = "#SUGGESTION_TYPE#";

    public static final String USER_ACCOUNT_ID = "#USER_ACCOUNT_ID#";

    public static final String ACTIVATION_MICRO = "#ACTIVATION_MICRO#";

    /**
     * ACTIVATION_GPS and OPTIONS_GPS are separate tokens, just as STATE_GPS_HOME_LAUNCH and
     * GPS_LOADING_DURATION further down are.
     */
    public static final String ACTIVATION_GPS = "#ACTIVATION_GPS#";

    public static final String OPTIONS_GPS = "#OPTIONS_GPS#";

    public static final String STATUS_LOC = "#STATUS_LOC#";

    public static final String STATE_GPS_HOME_LAUNCH = "#STATE_GPS_HOME_LAUNCH#";

    public static final String LOCATION_TYPE = "#LOCATION_TYPE#";

    public static final String GPS_LOADING_DURATION = "#GPS_LOADING_DURATION#";

    /**
     * APP_ID is separate from ITI_APP_ID, and ID_CLIENT is separate from the user tokens.
     */
    public static final String APP_ID = "#APP_ID#";

    public static final String ID_CLIENT = "#ID_CLIENT#";

    public static final String BLUETOOTH = "#BLUETOOTH#";

    public static final String GEO_PERSO = "#GEO_PERSO#";

    public static final String GEO_PAR = "#GEO_PAR#";

    public static final String GEO_STUDY = "#GEO_STUDY#";

    /**
     * The token is written IDMODE, without the underscore the constant name has.
     */
    public static final String ID_MODE = "#IDMODE#";

    public static final String IS_FULLSCREEN = "#IS_FULLSCREEN#";

    public static final String ORIENTATION = "#ORIENTATION#";

    public static final String FUEL = "#FUEL#";

    public static final String VEHICLE = "#VEHICLE#";

    public static final String STAT = "#STAT#";

    /**
     * Last token; new entries follow the same '#NAME#' form so they stay easy to find in
     * templates.
     */
    public static final String STEP_USE = "#STEP_USE#";

}
