/*
 * Builds and posts the single alerting notification. Each instance prepares a builder bound to the
 * alerting channel and the given content intent, first creating that channel on Android O and
 * later. doUpdateNotification then fills in the text and posts it. The companion functions create
 * or remove the channel without needing an instance.
 */
package com.calvevel.app.alerting

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.calvevel.app.R

class AlertingNotificationManager(context: Context, contentIntent: PendingIntent) {
    private val notificationManager = NotificationManagerCompat.from(context)
    private val builder = NotificationCompat.Builder(context, CALVEVEL_CHANNEL_PARSE)
        .setSmallIcon(R.drawable.ic_notification_push)
        .setColor(ContextCompat.getColor(context, R.color.cui_green_shamrock))
        .setAutoCancel(true)
        .setContentIntent(contentIntent)
        .apply {
            createChannelAlerting(context)
            // Priority controls heads-up display before Android O; from O on, the channel's
            // IMPORTANCE_HIGH takes that role.
            setPriority(NotificationCompat.PRIORITY_MAX)
        }

    fun doUpdateNotification(title: String?, body: String?) {
        builder.setContentTitle(title).setContentText(body).setStyle(NotificationCompat.BigTextStyle().bigText(body))
        // The fixed NOTIFICATION_ID means each new alert replaces the one already shown instead of
        // stacking beside it.
        notificationManager.notify(NOTIFICATION_ID, builder.build())
    }

    companion object {
        const val CALVEVEL_CHANNEL_PARSE = ".Alerting"
        const val NOTIFICATION_ID = 4

        @JvmStatic
        fun createChannelAlerting(context: Context) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val name = context.getString(R.string.channel_alert)
                val channel = NotificationChannel(CALVEVEL_CHANNEL_PARSE, name, NotificationManager.IMPORTANCE_HIGH)
                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.createNotificationChannel(channel)
            }
        }

        @JvmStatic
        fun deleteChannelAlerting(context: Context) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.deleteNotificationChannel(CALVEVEL_CHANNEL_PARSE)
                // This also cancels the alert on screen; below Android O neither step runs, so a
                // shown notification stays.
                notificationManager.cancel(NOTIFICATION_ID)
            }
        }
    }
}
