package com.calvevel.app.push

import android.content.Intent
import android.os.Bundle
import androidx.annotation.VisibleForTesting
import com.calvevel.app.stats.StatsBuilder
import java.util.Locale

object PushManager {

    /**
     * Replaceable so tests can stub key lookups.
     */
    @VisibleForTesting
    var pushKeyCompanion = PushKey.Companion

    const val PUSH_PARAMETER_EXTRA = "push_parameter_extra"
    const val XTO_KEY = "xto"
    const val TRAFFIC_PUSH_KEY = "trafic"
    const val TC_PUSH_KEY = "tc"

    fun getPushParameter(intent: Intent?): PushParameter? {
        // Get bundle push values if exist
        val bundle = intent?.extras
        return extractPushParameters(bundle)
    }

    @VisibleForTesting
    fun extractPushParameters(bundle: Bundle?): PushParameter? {
        // Return null if there are no bundle
        if (bundle == null) return null

        // Manage Stat xto
        manageStatFromBundle(bundle)

        // Extract values from bundle
        return extractValues(bundle)
    }

    @VisibleForTesting
    fun manageStatFromBundle(bundle: Bundle?) {
        bundle?.takeIf { it.containsKey(XTO_KEY) }
            ?.let {
                // Yields "" when the xto entry maps to null.
                val xto = it.getString(XTO_KEY, "")
                StatsBuilder().setXto(xto).updateStateParameters()
            }
    }

    @VisibleForTesting
    fun extractValues(bundle: Bundle): PushParameter? {

        // Only the first matching key is used. With several matches, keySet iteration order
        // decides which.
        val keyPairOrNull = bundle.keySet().asSequence()
            // Map key to a pair of (String, String) with (pushKey, normalizedPushKey)
            .map { key -> key to key.trim { it <= ' ' }.lowercase(Locale.FRANCE) }
            .firstOrNull { pushKeyCompanion.containsKey(it.second) }

        return keyPairOrNull?.let {
            PushParameter(
                pushKey = pushKeyCompanion.valueFromKey(it.second),
                // Get value
                value = bundle.getString(it.first),
                // Get Short Label
                shortLabel = bundle.getString(PushKey.SHORT_LABEL_KEY)
            )
        }
    }

    // region PAYLOAD

    fun extractPushParameterFromPayload(intent: Intent?): PushParameter? {
        return null
    }

    // endregion PAYLOAD
}
