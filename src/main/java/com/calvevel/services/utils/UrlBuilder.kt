/*
 * Builds a URL by appending raw path text to a starting path and collecting UTF-8-encoded query
 * values in an insertion-ordered map, which toString joins. Keys are not encoded, and a repeated
 * key replaces its earlier value.
 */
package com.calvevel.services.utils

import java.net.URLEncoder

class UrlBuilder(encodedPath: String) {
    private var url = encodedPath
    private val queryParameters = mutableMapOf<String, String>()

    fun appendPath(append: String): UrlBuilder {
        url += append
        return this
    }

    /**
     * Skips null values and values whose toString() is empty. Int 0 is kept as "0".
     */
    fun appendQueryParameter(key: String, value: Any?): UrlBuilder {
        if (value != null && value.toString().isNotEmpty()) {
            queryParameters[key] = URLEncoder.encode(value.toString(), CHARSET_NAME)
        }
        return this
    }

    fun appendQueryParameterEmpty(key: String): UrlBuilder {
        // Encoding "" yields "", so this renders as "key=".
        queryParameters[key] = URLEncoder.encode("", CHARSET_NAME)
        return this
    }

    fun appendQueryParameters(keyValues: Map<String, Any?>?): UrlBuilder {
        keyValues?.forEach {
            appendQueryParameter(it.key, it.value)
        }
        return this
    }

    override fun toString(): String {
        return StringBuilder(url).apply {
            queryParameters.forEach { (key, value) ->
                if (contains("?")) {
                    append("&")
                } else {
                    append("?")
                }
                append(key)
                append("=")
                append(value)
            }
        }.toString()
    }

    /**
     * Double arguments pick this overload and drop 0.0, while 2.5 is sent as "2.5".
     */
    fun appendQueryParameter(key: String, value: Double): UrlBuilder {
        if (value != 0.0) queryParameters[key] = URLEncoder.encode(value.toString(), CHARSET_NAME)
        return this
    }

    companion object {
        /**
         * Gives "UTF-8", the charset name URLEncoder.encode accepts.
         */
        private val CHARSET_NAME = Charsets.UTF_8.displayName()
    }
}
