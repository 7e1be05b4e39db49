package com.calvevel.app.util.didomi

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.calvevel.app.stats.StatsBuilder
import com.calvevel.stats.StatManager
import com.calvevel.stats.TagProcessor
import com.k.basemanager.Privacy.TCFV2Manager
import com.pellenia.DataXYHelper

/**
 * The app's consent helper. It keeps the user's choice per purpose and per vendor, shows the
 * notice and the preferences, and hands the choice on through [DidomiDelegate] to what it gates:
 * DataXY collection, stats and partners.
 */
object DidomiHelper : DidomiInterface {
    private const val PREFS_NAME = "Calvevel.Consent"
    private const val KEY_LAST_DISPLAYED = "last_displayed"
    private const val KEY_STAT_CACHE = "privacy_data_usage_for_stat"
    private const val PURPOSE_PREFIX = "purpose:"
    private const val VENDOR_PREFIX = "vendor:"
    private const val PREFERENCES_TAG = "consent_preferences"

    private val delegate = DidomiDelegate(this)
    private lateinit var context: Context
    private var onReady: (() -> Unit)? = null
    private var statsStarted = false
    private var statsRefused = false
    private var listening = false

    /** The purposes and vendors the app asks consent for, each switch of the preferences naming a group. */
    val purposeGroups: List<List<String>> = listOf(
        listOf(delegate.DATA_USAGE_TAG, delegate.PERSO_GEO_TAG, delegate.STUDY_MOBILITY_TAG),
        listOf(delegate.USE_GEOLOC_TAG),
    )
    val vendorGroups: List<List<String>> = listOf(
        listOf(delegate.CALVEVEL_TAG, delegate.CALVEVEL_VDE_TAG),
        listOf(delegate.ORANGE_TAG, delegate.SOLOCAL_TAG, delegate.APP_NEXUS_TAG, delegate.KAIROS_TAG, delegate.MADVERTISE_TAG),
    )

    private val prefs: SharedPreferences
        get() = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Applies the stored choice, or the settings in force before any choice was made, then calls
     * [onReady] once stats are allowed.
     */
    fun initialize(context: Context, onReady: () -> Unit) {
        this.context = context.applicationContext
        this.onReady = onReady
        statsStarted = false
        delegate.onReady(useOldValues = !hasChoice())
    }

    private fun hasChoice() = prefs.all.keys.any { it.startsWith(PURPOSE_PREFIX) }

    /** Shows the consent notice when it was never shown or is due again. */
    fun setupUI(activity: FragmentActivity) {
        if (delegate.mustDisplayNotice()) {
            showPreferences(activity)
            delegate.ready()
        }
    }

    @JvmOverloads
    fun showPreferences(activity: FragmentActivity, onShown: ((Fragment) -> Unit)? = null) {
        val fragment = ConsentPreferencesFragment()
        fragment.show(activity.supportFragmentManager, PREFERENCES_TAG)
        onShown?.invoke(fragment)
    }

    /** Gives or refuses every purpose and vendor at once. */
    fun acceptConsent(accept: Boolean) {
        saveChoice(purposeGroups.map { accept }, vendorGroups.map { accept })
    }

    /** Stores one answer per purpose group and per vendor group, then applies the new choice. */
    fun saveChoice(purposes: List<Boolean>, vendors: List<Boolean>) {
        val editor = prefs.edit()
        purposeGroups.forEachIndexed { i, ids -> ids.forEach { editor.putBoolean(PURPOSE_PREFIX + it, purposes[i]) } }
        vendorGroups.forEachIndexed { i, ids -> ids.forEach { editor.putBoolean(VENDOR_PREFIX + it, vendors[i]) } }
        editor.commit()
        // The embedded analytics SDK reads the IAB TCF v2 keys that a consent platform writes: a consent bit per
        // numeric vendor id, and purpose 1 (storage and access) from the services and statistics group.
        val vendorIds = vendorGroups.flatMapIndexed { i, ids -> ids.mapNotNull { it.toIntOrNull()?.to(vendors[i]) } }.toMap()
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putString(TCFV2Manager.IABTCF_VENDOR_CONSENTS, (1..vendorIds.keys.max()).joinToString("") { if (vendorIds[it] == true) "1" else "0" })
            .putString(TCFV2Manager.IABTCF_PURPOSE_CONSENTS, if (purposes[0]) "1" else "0")
            .commit()
        if (listening) delegate.onConsentChanged()
    }

    /** Forgets the choice, so that the notice shows again. */
    fun reset() {
        prefs.edit().clear().commit()
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .remove(TCFV2Manager.IABTCF_VENDOR_CONSENTS).remove(TCFV2Manager.IABTCF_PURPOSE_CONSENTS).commit()
    }

    fun isMyTripsEnable() = delegate.isMyTripsEnable()
    fun isPrivacyDataUsageForStatAllowed() = delegate.isPrivacyDataUsageForStatAllowed()
    fun isDoubleClickEnable() = delegate.isDoubleClickEnable()
    fun isVDEEnable() = delegate.isVdeEnable()
    fun getAdvertisingId() = delegate.getAdvertisingId()
    fun setAdvertisingId(id: String?) = delegate.setAdvertisingId(id)

    override fun lastPrivateLifeDisplayed() = prefs.getLong(KEY_LAST_DISPLAYED, 0L)

    override fun saveLastDisplayed() {
        prefs.edit().putLong(KEY_LAST_DISPLAYED, System.currentTimeMillis()).apply()
    }

    override fun getUserConsentStatusForPurpose(purposeId: String): Boolean? =
        if (prefs.contains(PURPOSE_PREFIX + purposeId)) prefs.getBoolean(PURPOSE_PREFIX + purposeId, false) else null

    override fun getUserConsentStatusForVendor(vendorId: String) = prefs.getBoolean(VENDOR_PREFIX + vendorId, false)

    override fun getUserConsentStatusForVendorAndRequiredPurposes(vendorId: String) =
        getUserConsentStatusForVendor(vendorId) && purposeGroups.flatten().all { getUserConsentStatusForPurpose(it) == true }

    override fun enableDTSDataXY(enable: Boolean) = DataXYHelper.enableDTS(context, enable)

    override fun enableCalvevelProfiling(enable: Boolean) = DataXYHelper.enableProfiling(context, enable)

    override fun enableDataXYCalvevelStudy(enable: Boolean) = DataXYHelper.enableAnonymousStudiesLog(context, enable)

    override fun enableMAdvertise(enable: Boolean) = DataXYHelper.enableMAdvertise(context, enable)

    /**
     * Stats start once allowed, through the callback given to [initialize]; while refused they are
     * stopped, so none is sent, and the hits waiting since the refusal are dropped when they are
     * allowed again.
     */
    override fun allowPrivacyDataUsageForStat(allow: Boolean) {
        allowPrivacyDataUsageKeepCache(allow)
        if (allow && !statsStarted) {
            if (statsRefused) TagProcessor.PendingEvents.pendingEvents = null
            statsStarted = true
            onReady?.invoke()
        } else if (!allow && statsStarted) {
            statsStarted = false
            StatManager.setInitialized(false)
        }
        statsRefused = !allow && hasChoice()
    }

    override fun allowPrivacyDataUsageKeepCache(allow: Boolean) {
        prefs.edit().putBoolean(KEY_STAT_CACHE, allow).apply()
    }

    override fun isOldPrivacyDataUsageForStatAllowed() = prefs.getBoolean(KEY_STAT_CACHE, false)

    override fun sendSessionStart() {
        StatsBuilder().sendSessionStart(context)
    }

    override fun addEventListener() {
        listening = true
    }
}
