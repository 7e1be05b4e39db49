/*
 * Registers one AlertingBroadcastReceiver at runtime for the Parse push receive, delete and open
 * actions, so a single instance sees all three push events.
 */
package com.calvevel.app

import android.content.Context
import android.content.IntentFilter
import com.calvevel.app.alerting.AlertingBroadcastReceiver
import com.parse.ParsePushBroadcastReceiver

object BroadcastReceiverHelper {

    @JvmStatic
    fun registerReceiver(context: Context) {
        registerAlertingReceivers(context)
    }

    private fun registerAlertingReceivers(context: Context) {

        // The three registrations share this instance, so unregisterReceiver on it would remove
        // all of them together.
        val broadcastReceiver = AlertingBroadcastReceiver()

        var intentFilter = IntentFilter(ParsePushBroadcastReceiver.ACTION_PUSH_RECEIVE)
        context.registerReceiver(broadcastReceiver, intentFilter)

        intentFilter = IntentFilter(ParsePushBroadcastReceiver.ACTION_PUSH_DELETE)
        context.registerReceiver(broadcastReceiver, intentFilter)

        intentFilter = IntentFilter(ParsePushBroadcastReceiver.ACTION_PUSH_OPEN)
        context.registerReceiver(broadcastReceiver, intentFilter)
    }
}
