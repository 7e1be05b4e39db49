/*
 * Holds the payload of an older notification format: the JSON key "alert" maps to an untyped
 * nullable body, and Jackson skips unknown fields.
 */
package com.calvevel.app.alerting

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.google.gson.annotations.SerializedName

@Deprecated(
    "Field for old notification",
    ReplaceWith("ParseAlertingNotificationContent")
)
@JsonIgnoreProperties(ignoreUnknown = true)
data class ParseLegacyAlertingNotificationContent(@SerializedName(value = "alert") val oldBody: Any?)
