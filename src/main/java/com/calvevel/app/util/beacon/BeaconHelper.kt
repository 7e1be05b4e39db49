/*
 * Connects the app to the Beacon SDK by initializing its singleton with credentials that are
 * stored encrypted and decrypted only at call time. Debug builds also switch the SDK into debug
 * mode.
 */
package com.calvevel.app.util.beacon

import android.app.Application
import android.content.Context
import androidx.annotation.VisibleForTesting
import com.beacon.Beacon
import com.calvevel.utils.BuildUtil
import com.calvevel.utils.Encryptor

object BeaconHelper {

    /**
     * Stored encrypted and passed through Encryptor.decryptMsg inside initialize, just as the
     * secret below is.
     */
    @VisibleForTesting
    val CRYPTED_KAIROS_TOKEN: ByteArray = byteArrayOf()

    @VisibleForTesting
    val CRYPTED_KAIROS_SECRET: ByteArray = byteArrayOf()

    /**
     * Init connection with beacon SDK
     *
     * @param context context of the app to init the beacon connection.
     */
    fun initialize(context: Context) {
        val ourInstance = Beacon.getInstance()
        // The application context is passed rather than the given context, so a short-lived
        // Activity is not handed to the SDK.
        ourInstance.init(context.applicationContext as Application, Encryptor.decryptMsg(CRYPTED_KAIROS_TOKEN), Encryptor.decryptMsg(CRYPTED_KAIROS_SECRET))
        if (BuildUtil.isDebugging()) {
            ourInstance.setDebugMode(true)
        }
    }

}
