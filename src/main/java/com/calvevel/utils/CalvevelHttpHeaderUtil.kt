/*
 * Builds the HTTP header map sent with requests. It holds a User-Agent carrying the app package,
 * version name and code, OS release, density label, device model and tracking id, plus a Referer
 * holding the same product token. setRequestProperties rebuilds this map on every call and copies
 * each entry onto the connection.
 */
package com.calvevel.utils

import android.content.Context
import android.os.Build
import java.io.UnsupportedEncodingException
import java.net.HttpURLConnection
import java.net.URLEncoder

object CalvevelHttpHeaderUtil {

    const val REFERER_HEADER = "Referer"
    const val USER_AGENT_HEADER = "User-Agent"

    private const val PLATFORM_PREFIX = "android."
    private const val SEPARATOR = ","
    private const val ENCODING_UTF8 = "UTF-8"
    /**
     * For package "a.b" and version "1.2" this yields "android.a.b/1.2".
     */
    private fun buildProductToken(packagename: String, versionName: String) = "$PLATFORM_PREFIX$packagename/$versionName"

    @JvmStatic
    operator fun get(context: Context): Map<String, String> {
        val packagename = context.packageName
        val versionCode = BuildUtil.getVersionCode(context)
        val versionName = BuildUtil.getVersionName(context)
        val calvevelID = CalvevelTracking.getApplicationId(context)
        val headers = HashMap<String, String>()
        try {
            // Both encodings run before any header is stored, so if UTF-8 encoding fails the
            // method logs and returns an empty map.
            val deviceModel = URLEncoder.encode(BuildUtil.getDeviceModel(SEPARATOR), ENCODING_UTF8)
            val os = URLEncoder.encode(Build.VERSION.RELEASE, ENCODING_UTF8)
            val product = buildProductToken(packagename, versionName)

            headers[USER_AGENT_HEADER] = "$product (platform:android;" +
                    "os:$os;" +
                    "density:${CalvevelDensity.getDensityLabel()};" +
                    "device:$deviceModel;" +
                    "versioncode:$versionCode;" +
                    "mappysdk:7.0.3;" +
                    "mid:$calvevelID)"

            headers[REFERER_HEADER] = product
        } catch (e: UnsupportedEncodingException) {
            Logger.e(e.message)
        }

        return headers
    }

    /**
     * Reads back from a map built by get, and gives null when that map came back empty.
     */
    @JvmStatic
    fun getReferer(properties: Map<String, String>): String? = properties[REFERER_HEADER]

    @JvmStatic
    fun getUserAgent(properties: Map<String, String>): String? = properties[USER_AGENT_HEADER]

    @JvmStatic
    fun setRequestProperties(context: Context, connection: HttpURLConnection) {
        get(context).entries.forEach { property ->
            connection.setRequestProperty(property.key, property.value)
        }
    }
}
