/*
 * Reads string fields from org.json objects, treating missing keys and JSON null alike.
 */
package com.calvevel.services.utils

import org.json.JSONObject

object JsonResourceUtils {

    const val EMPTY = ""

    @JvmStatic
    @JvmOverloads fun optString(jsonObject: JSONObject, key: String, default: String = EMPTY): String {
        // isNull is checked first because optString would turn a JSON null into the text "null"
        // instead of default.
        return if (jsonObject.isNull(key)) default else jsonObject.optString(key, default)
    }

    @JvmStatic fun optStringNullable(jsonObject: JSONObject, key: String): String? {
        return if (jsonObject.isNull(key)) null else jsonObject.optString(key)
    }
}
