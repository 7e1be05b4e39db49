/*
 * Reads an optional "deprecation_status" object from a response body and logs its service, version
 * and message. checkStatus is the entry point: it ignores bodies without that object and swallows
 * any parse failure. It writes a warning when status equals "ok", ignoring case, and an error
 * otherwise, but only while forTest is set.
 */
package com.calvevel.services.requests

import androidx.annotation.VisibleForTesting
import com.calvevel.services.utils.JsonResourceUtils
import com.calvevel.utils.Logger
import org.json.JSONException
import org.json.JSONObject

class ServiceStatus @VisibleForTesting internal constructor(jsonObject: JSONObject) {

    @VisibleForTesting
    val status: String = JsonResourceUtils.optString(jsonObject, STATUS_KEY)
    @VisibleForTesting
    val message: String = JsonResourceUtils.optString(jsonObject, MESSAGE_KEY)
    @VisibleForTesting
    val version: String = JsonResourceUtils.optString(jsonObject, VERSION_KEY)
    @VisibleForTesting
    val service: String = JsonResourceUtils.optString(jsonObject, SERVICE_KEY)

    private fun log() {
        // An empty message means nothing is logged, whatever the status.
        if (message.isNullOrEmpty()) {
            return
        }

        // For example, service "auth", version "2" and message "deprecated" give "ServiceStatus :
        // auth ( version : 2) : deprecated".
        val errorMessage = "ServiceStatus : $service ( version : $version) : $message"
        if (STATUS_OK.equals(status, ignoreCase = true)) {
            if (forTest) {
                Logger.w(errorMessage)
            }
        } else {
            if (forTest) {
                Logger.e(errorMessage)
            }
        }
    }

    companion object {


        private const val DEPRECATION_STATUS_KEY = "deprecation_status"
        private const val STATUS_KEY = "status"
        private const val MESSAGE_KEY = "message"
        private const val VERSION_KEY = "version"
        private const val SERVICE_KEY = "service"
        private const val APP_NAME = "Calvevel"
        private const val STATUS_OK = "ok"

        /**
         * Both log branches and the exception log check this flag, so with false checkStatus is
         * silent.
         */
        @VisibleForTesting
        var forTest = false

        @JvmStatic
        fun checkStatus(body: String) {
            // A body that is not valid JSON makes the JSONObject constructor throw JSONException,
            // which is caught here and never reaches the caller.
            try {
                val jsonObject = getJsonServiceStatus(body)
                if (jsonObject != null) {
                    val serviceStatus = ServiceStatus(jsonObject)
                    serviceStatus.log()
                }
            } catch (e: Exception) {
                if (forTest) {
                    Logger.e(e)
                }
            }

        }

        @JvmStatic
        @VisibleForTesting
        @Throws(JSONException::class)
        fun getJsonServiceStatus(body: String): JSONObject? {
            // optJSONObject returns null when the key is missing or its value is not an object, so
            // checkStatus skips such bodies.
            return JSONObject(body).optJSONObject(DEPRECATION_STATUS_KEY)
        }
    }
}
