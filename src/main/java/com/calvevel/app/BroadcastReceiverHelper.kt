package com.calvevel.app

import android.content.Context
import android.content.IntentFilter
import com.calvevel.app.alerting.AlertingBroadcastReceiver

object BroadcastReceiverHelper {

    @JvmStatic
    fun registerReceiver(context: Context) {
        registerAlertingReceivers(context)
    }

    private fun registerAlertingReceivers(context: Context) {

        // One receiver instance handles the receive, delete and open push actions. Each action is
        // registered under its own filter.
        val broadcastReceiver = AlertingBroadcastReceiver()

        var intentFilter = IntentFilter("com.parse.push.intent.RECEIVE")
        context.registerReceiver(broadcastReceiver, intentFilter)

        intentFilter = IntentFilter("com.parse.push.intent.DELETE")
        context.registerReceiver(broadcastReceiver, intentFilter)

        intentFilter = IntentFilter("com.parse.push.intent.OPEN")
        context.registerReceiver(broadcastReceiver, intentFilter)
    }
}
