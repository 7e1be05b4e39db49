/*
 * Gson model of the Parse push payload. SerializedName binds each property to its JSON key, and a
 * property stays null when its key is absent. The aps content only supplies a fallback body.
 */
package com.calvevel.app.alerting

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.google.gson.annotations.SerializedName

@JsonIgnoreProperties(ignoreUnknown = true)
data class ParseAlertingNotification (
    @SerializedName(value = "android_notification")
    val alertingNotificationContent: ParseAlertingNotificationContent?,
    @Deprecated(message = "Field for old notification")
    @SerializedName(value = "aps")
    val legacyAlertingNotificationContent: ParseLegacyAlertingNotificationContent?,
    @SerializedName(value = "alerting_url")
    val alertingUrl: String?,
    @SerializedName(value = "xto")
    val xto: String?
)
