/*
 * Receives FCM messages and token refreshes and passes them on. Messages go to Airship and then to
 * a Parse messaging service held as a plain object. A new token goes to Adjust, to a queued Parse
 * installation save and to Airship.
 */
package com.calvevel.app.alerting

import com.adjust.sdk.Adjust
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.calvevel.utils.Logger
import com.parse.fcm.ParseFirebaseMessagingService
import com.urbanairship.push.fcm.AirshipFirebaseIntegration

class CalvevelFirebaseMessagingService : FirebaseMessagingService() {
    private val parseMessagingService = ParseFirebaseMessagingService()

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        Logger.d("Receive new notification: ${remoteMessage.from}")
        try {
            AirshipFirebaseIntegration.processMessageSync(applicationContext, remoteMessage)
            // Both calls share one try, so an exception from Airship skips the Parse handling.
            parseMessagingService.onMessageReceived(remoteMessage)
        } catch (e: Exception) {
            Logger.e("Could not interpret push: ${e.stackTrace}")
        }
    }

    override fun onNewToken(refreshedToken: String) {
        super.onNewToken(refreshedToken)
        Logger.d("Refreshed token = $refreshedToken")
        Adjust.setPushToken(refreshedToken, this)
        CalvevelParseFCM.register(applicationContext)
        try {
            // This runs last and is caught on its own, so an Airship failure cannot block the
            // Adjust and Parse steps above.
            AirshipFirebaseIntegration.processNewToken(applicationContext)
        } catch (e: Exception) {
            Logger.e("Failed to refresh Airship token ${e.stackTrace}")
        }
    }
}
