/*
 * Handles Parse push broadcasts. The JSON under the Parse data extra becomes an
 * AlertingNotification, then a PendingIntent that opens CoreActivity on the alerting URL with xto
 * as an extra, then a notification through AlertingNotificationManager. Payloads that fail to
 * parse or have no URL are dropped, and a notification is posted only when a title or body exists.
 */
package com.calvevel.app.alerting

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.calvevel.app.CoreActivity
import com.calvevel.app.deeplink.DeepLinkHandler
import com.calvevel.utils.Logger
import com.parse.ParsePushBroadcastReceiver

/**
 * Receiver listen push notification from Parse.
 */
class AlertingBroadcastReceiver : ParsePushBroadcastReceiver() {

    /**
     * Does not call super.onReceive, so every intent reaching this receiver goes only through the
     * check below, and intents with other actions are ignored.
     */
    override fun onReceive(context: Context, intent: Intent) {
        Logger.d()

        if (intent.action == PUSH_RECEIVE_ACTION) {
            val notification = intent.extras?.getString(PARSE_DATA_KEY)
            notification?.let {
                handleNotification(context, notification)
            }
        }
    }

    companion object {
        const val PUSH_RECEIVE_ACTION = "com.parse.push.intent.RECEIVE"
        const val PARSE_DATA_KEY = "com.parse.Data"

        private fun handleNotification(context: Context, notificationContent: String) {
            Logger.d("Receive notification : $notificationContent")

            val notification = AlertingNotificationParser.parseNotification(notificationContent)
            if (notification == null) {
                Logger.e("Error when parsing alerting from parse")
                return
            }

            val title = notification.title
            val body = notification.body
            val alertingUrl = notification.alertingUrl

            // A null or empty URL ends handling here, so nothing is shown even when a title and
            // body are present.
            if (alertingUrl.isNullOrEmpty()) {
                return
            }

            val intent = Intent(context, CoreActivity::class.java)
            intent.data = Uri.parse(alertingUrl)
            intent.putExtra(DeepLinkHandler.CALVEVEL_ALERTING_XTO, notification.xto)
            val activity = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)

            if (!body.isNullOrEmpty() || !title.isNullOrEmpty()) {
                Logger.d("update notification !")
                AlertingNotificationManager(context, activity).doUpdateNotification(title, body)
            }
        }
    }
}
