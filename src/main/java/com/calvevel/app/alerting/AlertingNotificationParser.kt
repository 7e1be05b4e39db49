/*
 * Turns a Parse push JSON string into an AlertingNotification with Gson. The body comes from the
 * android_notification object or, failing that, from the legacy content's oldBody when that value
 * is a String.
 */
package com.calvevel.app.alerting

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.calvevel.utils.Logger

object AlertingNotificationParser {

    fun parseNotification(json: String): AlertingNotification? {
        var notification: AlertingNotification? = null
        try {
            val parseAlerting = Gson().fromJson(
                json,
                ParseAlertingNotification::class.java)
            notification = AlertingNotification(
                title = parseAlerting.alertingNotificationContent?.title,
                body = parseAlerting.alertingNotificationContent?.body
                    ?: parseAlerting.legacyAlertingNotificationContent?.oldBody as? String?,
                alertingUrl = parseAlerting?.alertingUrl,
                xto = parseAlerting?.xto
            )
        } catch (e: JsonSyntaxException) {
            // Only JsonSyntaxException is caught and yields null; any other exception reaches the
            // caller.
            Logger.d(e.message)
        }
        return notification
    }
}
