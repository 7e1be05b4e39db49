/*
 * Reports whether notifications for a channel would be shown, letting an optional MockNotification
 * answer instead of the system. On Android O and later the given channel is checked; earlier
 * versions only have the app-wide setting.
 */
package com.calvevel.app.util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.text.TextUtils
import androidx.core.app.NotificationManagerCompat

object NotificationHelper {

    var mockNotification: MockNotification? = null

    @JvmStatic
    fun isNotificationChannelEnabled(context: Context, channelId: String?): Boolean {
        // A non-null mock short-circuits every check; setting it back to null restores the system
        // answer.
        mockNotification?.run {
            return this.isNotificationChannelEnabled()
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A null or empty id, an unknown channel, or importance NONE all yield false.
            return if (TextUtils.isEmpty(channelId)) {
                false
            } else {
                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                val notificationChannel: NotificationChannel? = notificationManager.getNotificationChannel(channelId)
                notificationChannel != null && notificationChannel.importance != NotificationManager.IMPORTANCE_NONE
            }
        } else {
            // channelId is ignored here.
            return NotificationManagerCompat.from(context).areNotificationsEnabled()
        }
    }

    interface MockNotification {
        fun isNotificationChannelEnabled(): Boolean
    }
}
