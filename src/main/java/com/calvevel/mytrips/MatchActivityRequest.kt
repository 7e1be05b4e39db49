/*
 * Builds a POST to the match-activity URL, with version and device query parameters and a JSON
 * body that holds the activity id. It also turns the service response into a WorkManager Result.
 * Params holds the values and builds both the URL and the body. getRequest and parseResponse
 * implement the CalvevelInternalRequest contract.
 */
package com.calvevel.mytrips

import android.os.Build

import androidx.work.ListenableWorker

import com.calvevel.services.requests.CalvevelInternalRequest
import com.calvevel.services.requests.CalvevelResponse
import com.calvevel.services.utils.PlatformConfig
import com.calvevel.utils.Logger

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody

internal class MatchActivityRequest(
    private val params: Params
) : CalvevelInternalRequest<ListenableWorker.Result> {

    override fun getRequest(): Request {
        return Request.Builder()
            .url(params.urlWithParams)
            .post(params.toRequestBody())
            .build()
    }

    /**
     * Success responses always yield success; any other response yields retry when canRetry is
     * true and failure otherwise.
     */
    override fun parseResponse(response: CalvevelResponse): ListenableWorker.Result {
        return when {
            response.isSuccess -> {
                Logger.e("Success worker")
                ListenableWorker.Result.success()
            }
            else -> {
                Logger.e("Failure worker ${params.canRetry}")
                when (params.canRetry) {
                    true -> ListenableWorker.Result.retry()
                    false -> ListenableWorker.Result.failure()
                }
            }
        }
    }

    internal data class Params(
        val activityId: String,
        val app_version: String,
        val device_id: String,
        val canRetry: Boolean
    ) {

        private val mediaType = "application/json;charset=UTF-8".toMediaTypeOrNull()
        val cacheKey = activityId
        private val operatingSystemKey = "operating_system"
        private val operatingSystemVersionKey = "operating_system_version"
        private val sdkVersionKey = "sdk_version"
        private val deviceIdKey = "device_id"
        private val appVersionKey = "application_version"

        private val platform = "android"
        private val osVersion = Build.VERSION.RELEASE ?: ""
        private val sdkVersion = "6.2209.4.22040411"

        internal fun toRequestBody(): RequestBody {
            // The id is inserted as-is between quotes; for example, id abc gives
            // {"activity_id":"abc"}.
            return RequestBody.create(
                mediaType,
                "{" +
                    "\"activity_id\":\"" + activityId + "\"" +
                    "}"
            )
        }

        @Suppress("MoreThanThreeArgs")
        internal val urlWithParams: String
            get() {
                val urlBuilder = StringBuilder(PlatformConfig.getUrlMatchActivity())
                // mutableMapOf keeps insertion order, so the parameters appear in the URL in the
                // order they are put below.
                val table = mutableMapOf<String, String>()
                table.put(sdkVersionKey, sdkVersion)
                table.put(appVersionKey, app_version)
                table.put(deviceIdKey, device_id)
                table.put(operatingSystemKey, platform)
                table.put(operatingSystemVersionKey, osVersion)

                for ((key, value) in table) {
                    when {
                        // This checks the whole builder, so a base URL that already has a query
                        // makes even the first pair start with an ampersand; values are appended
                        // without URL encoding.
                        urlBuilder.contains("?") -> urlBuilder.append("&")
                        else -> urlBuilder.append("?")
                    }

                    urlBuilder.append(key)
                    urlBuilder.append("=")
                    urlBuilder.append(value)
                }

                return urlBuilder.toString()
            }
    }
}
