/*
 * Handles the install-referrer broadcast. When the decoded referrer contains the partner campaign
 * parameter, it records the partner in preferences, stats state and Adjust parameters. It then
 * hands the intent to the Adjust receiver and to the parent tracker receiver.
 */
package com.calvevel.utils

import android.content.Context
import android.content.Intent
import com.adjust.sdk.AdjustReferrerReceiver
import com.atinternet.tracker.ReferrerReceiver
import com.calvevel.app.stats.StatsBuilder
import com.calvevel.app.util.AdjustHelper
import java.io.UnsupportedEncodingException
import java.net.URLDecoder

class CalvevelReferrerReceiver : ReferrerReceiver() {

    companion object {
        const val INSTALL_REFERRER_ACTION = "com.android.vending.INSTALL_REFERRER"
        const val REFERRER_EXTRA = "referrer"
        const val BOUYGUES_CAMPAIGN_PARAM = "adjust_campaign=bouygues_preinstall"
        const val BOUYGUES_PARTNER = "bouygues"
    }

    override fun onReceive(context: Context, intent: Intent?) {
        // A null intent, another action or a missing referrer extra returns before any forwarding
        // happens.
        if (intent == null) {
            return
        }
        if(INSTALL_REFERRER_ACTION != intent.action) {
            return
        }
        val referrer = intent.getStringExtra(REFERRER_EXTRA) ?: return
        var decodedReferrer: String?
        try {
            // A malformed escape sequence makes decode throw IllegalArgumentException. The
            // resulting null skips only the partner step, and the intent is still forwarded.
            decodedReferrer = URLDecoder.decode(referrer, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            decodedReferrer = null
        } catch (e: IllegalArgumentException) {
            decodedReferrer = null
        }
        // The match is a plain substring test on the whole decoded referrer.
        if (null != decodedReferrer && decodedReferrer.contains(BOUYGUES_CAMPAIGN_PARAM)) {
            PreferencesHelper.getInstance(context)
                .forcePhoneProviderPartner(BOUYGUES_PARTNER)
            StatsBuilder()
                .setPhoneProviderPartner(BOUYGUES_PARTNER)
                .updateStateParameters()
            AdjustHelper.updateAdjustParams(context)
        }
        //Forward the receiver event to the other receivers that will also be notified of install events
        AdjustReferrerReceiver().onReceive(context, intent)
        super.onReceive(context, intent)
    }

}
