/*
 * Drives one FCM data message through the messaging service and checks the notification that
 * results. The JSON under "data" carries the title, the body, the link and an "xto" value. The
 * test reads the posted notification by its fixed id and unwraps its content PendingIntent to
 * check the target activity, the data URI and the extra.
 */
package com.calvevel.app.alerting

import android.app.NotificationManager
import com.calvevel.app.CoreActivity
import com.google.firebase.messaging.RemoteMessage
import localserver.LocalServerRule
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowLooper

/**
 * An alert push as the started app takes it: FCM hands it to Parse, whose broadcast reaches the receiver the
 * application registered; the notification it posts opens CoreActivity on the alert's link.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class AlertingBroadcastReceiverTest {

    @get:Rule
    val localServer = LocalServerRule()

    @Test
    fun anAlertPushPostsANotificationThatOpensItsLink() {
        val application = RuntimeEnvironment.getApplication()
        val link = "https://fr.calvevel.com/itineraire/voiture/Paris/Versailles"
        // Triple-quoted strings keep the JSON quotes unescaped, and $link is interpolated into
        // alerting_url.
        val payload = """{"android_notification":{"title":"Maison - Travail","body":"Bouchon sur l'A13"},""" +
            """"alerting_url":"$link","xto":"AL-7"}"""
        // setupService creates the service and runs its onCreate; onMessageReceived is then called
        // directly, without any FCM delivery.
        Robolectric.setupService(CalvevelFirebaseMessagingService::class.java).onMessageReceived(
            RemoteMessage.Builder("alerts@fcm.googleapis.com")
                .addData("data", payload).addData("push_id", "p1").addData("time", "2026-12-16T08:00:00Z").build()
        )
        // Idling the main looper runs the broadcast and the notification posting queued on it.
        ShadowLooper.idleMainLooper()

        val notification = shadowOf(application.getSystemService(NotificationManager::class.java))
            .getNotification(AlertingNotificationManager.NOTIFICATION_ID)
        assertEquals("Maison - Travail", shadowOf(notification).contentTitle)
        assertEquals("Bouchon sur l'A13", shadowOf(notification).contentText)
        // savedIntent is the Intent wrapped by the PendingIntent, so it can be checked without
        // sending it.
        val opened = shadowOf(notification.contentIntent).savedIntent
        assertEquals(CoreActivity::class.java.name, opened.component!!.className)
        assertEquals(link, opened.dataString)
        // The payload's xto value must arrive under this extra key.
        assertEquals("AL-7", opened.getStringExtra("calvevel.alerting.extra"))
    }
}
