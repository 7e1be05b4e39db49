/*
 * Lists itinerary parameters with their two-letter codes. ItineraryHolder parcels keys by ordinal,
 * so reordering or inserting constants changes how parcelled data is read back.
 */
package com.calvevel.app.deeplink

enum class ItineraryKeys(val key: String) {
    ITI_FROM("FR"),
    ITI_TO("TO"),
    ITI_STEP("ST"),
    ITI_MODE("MO"),
    ITI_PR("PR"),
    ITI_VEHICLE("VH"),
    ITI_MAIDTOLL("MT"),
    ITI_REAL_TIME_TRAFFIC("TR"),
    ITI_DATE("DT"),
    ITI_HOUR("HR"),
    ITI_MINUTES("MN"),
    ITI_TIME_SENS("TS"),
    ITI_GAS_PRICE("GP"),
    ITI_GAS_TYPE("GT"),
    ITI_CONPENSATION("CP"),
    ITI_ROUTE_TYPE("RT"),
    ITI_PATH_PREFERENCE("PP"),
    ITI_TC_TRANSPORT_MODE("TM"),
    ITI_BIKE_TYPE("BT"),
    ITI_BIKE_DISPONIBILITY("BD"),
    ITI_ROUTE_IDX("RI");
}
