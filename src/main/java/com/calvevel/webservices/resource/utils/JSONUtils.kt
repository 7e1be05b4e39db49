/*
 * Adds helpers to org.json JSONArray that walk indices 0 until length() and turn each element into
 * a list or map entry.
 */
package com.calvevel.webservices.resource.utils

import org.json.JSONArray
import org.json.JSONObject

fun <T> JSONArray.map(transform: (JSONObject) -> T): List<T> =
        (0 until length()).map { index -> transform(getJSONObject(index)) }

inline fun <T> JSONArray.mapArray(transform: (JSONArray) -> T): List<T> =
        (0 until length()).map { index -> transform(getJSONArray(index)) }


/**
 * Lists the objects first, then builds the map; with duplicate keys the last pair wins.
 */
inline fun <K, V> JSONArray.associate(transform: (JSONObject) -> Pair<K, V>): Map<K, V> {
    return map { it }.associate(transform)
}
