/*
 * Title and body read from the payload's android_notification object; either stays null when its
 * key is missing.
 */
package com.calvevel.app.alerting

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.google.gson.annotations.SerializedName

@JsonIgnoreProperties(ignoreUnknown = true)
data class ParseAlertingNotificationContent(
    @SerializedName(value = "title")
    val title: String?,
    @SerializedName(value = "body")
    val body: String?
)
