package com.calvevel.app.alerting

import android.content.Context
import com.calvevel.utils.Logger

class CalvevelParseFCM {
    companion object {

        /**
         * Save FCM token to the Parse server installation object.
         */
        fun register(context: Context) {
            // The save runs in a worker, so it waits for a network and retries on failure.
            Logger.d("work to register Parse FCM")
            val worker = CalvevelParseWorker.createWorker()
            CalvevelParseWorker.runWorker(context, worker)
        }
    }
}
