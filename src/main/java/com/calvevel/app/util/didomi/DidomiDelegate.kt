/*
 * Decides from the view's consent answers which tracking and advertising features to switch on,
 * and whether the consent notice is due again. On onReady, every feature flag is pushed to the
 * view, taken either from previously stored settings or from current consent. The view then sends
 * the session start and registers its event listener. onConsentChanged re-pushes every flag from
 * current consent. ready stores the display time that mustDisplayNotice compares against.
 */
package com.calvevel.app.util.didomi

import androidx.annotation.VisibleForTesting
import com.pellenia.DataXYHelper
import java.util.Calendar

class DidomiDelegate(var view: DidomiInterface) {

    /**
     * Shown again only once now is strictly past the last display plus NB_MONTH_BEFORE_REDISPLAY
     * months. Calendar clamps month ends, so a display on Aug 31 becomes due after Feb 28 (or 29).
     */
    fun mustDisplayNotice(): Boolean {
        val lastPrivateLife = view.lastPrivateLifeDisplayed()
        if (lastPrivateLife == 0L) // never displayed yet, so the notice must be shown
            return true
        val now = Calendar.getInstance()
        val cal = Calendar.getInstance()
        cal.timeInMillis = lastPrivateLife
        cal.add(Calendar.MONTH, NB_MONTH_BEFORE_REDISPLAY)
        return cal.timeInMillis < now.timeInMillis
    }

    /**
     * Purpose status is compared with == true, so a null answer counts as no consent, the same as
     * false.
     */
    fun isMyTripsEnable() = view.getUserConsentStatusForPurpose(PERSO_GEO_TAG) == true
    fun isCalvevelProfilingEnable() = (view.getUserConsentStatusForPurpose(PERSO_GEO_TAG) == true && view.getUserConsentStatusForVendor(CALVEVEL_TAG))
    fun isCalvevelStudyingEnable() = (view.getUserConsentStatusForPurpose(STUDY_MOBILITY_TAG) == true && view.getUserConsentStatusForVendor(CALVEVEL_TAG))
    fun isDTSDataXYEnable() = (view.getUserConsentStatusForPurpose(USE_GEOLOC_TAG) == true && view.getUserConsentStatusForVendor(SOLOCAL_TAG))
    fun isPrivacyDataUsageForStatAllowed() = (view.getUserConsentStatusForPurpose(DATA_USAGE_TAG) == true && view.getUserConsentStatusForVendor(CALVEVEL_TAG))
    fun isDoubleClickEnable() = view.getUserConsentStatusForVendorAndRequiredPurposes(ORANGE_TAG)
    fun isVdeEnable() = view.getUserConsentStatusForVendorAndRequiredPurposes(CALVEVEL_VDE_TAG)
    fun isMAdvertiseEnable() = view.getUserConsentStatusForVendor(MADVERTISE_TAG)

    // ------------
    // -- EVENTS --
    // ------------

    fun onConsentChanged() {
        loadValuesAndPurpose()
    }

    fun onReady(useOldValues: Boolean) {
        // The privacy-stat flag is resolved the same way as in loadValuesAndPurpose, and it
        // reaches the view through allowPrivacyDataUsageKeepCache first.
        view.allowPrivacyDataUsageKeepCache(resolvePrivacyDataUsageForStat(useOldValues))
        loadValuesAndPurpose(useOldValues)
        // Session start and listener registration come after every flag has been pushed.
        view.sendSessionStart()
        view.addEventListener()
    }

    fun ready() {
        view.saveLastDisplayed()
    }

    @VisibleForTesting
    fun loadValuesAndPurpose(useOldValues: Boolean = false) {
        // With useOldValues, each flag comes from the stored DataXYHelper or view setting instead
        // of the consent checks above.
        view.enableDTSDataXY(if (useOldValues) dataXYHelper.isDTSEnabled() else isDTSDataXYEnable())
        view.enableCalvevelProfiling(if (useOldValues) dataXYHelper.isProfilingEnabled() else isCalvevelProfilingEnable())
        view.enableDataXYCalvevelStudy(if (useOldValues) dataXYHelper.isAnonymousStudiesLogEnabled() else isCalvevelStudyingEnable())
        view.allowPrivacyDataUsageForStat(if (useOldValues) view.isOldPrivacyDataUsageForStatAllowed() else isPrivacyDataUsageForStatAllowed())
        view.enableMAdvertise(if (useOldValues) dataXYHelper.isDTSEnabled() else isMAdvertiseEnable()) // old value taken from the DTS DataXY setting
    }

    @VisibleForTesting
    private fun resolvePrivacyDataUsageForStat(useOldValues: Boolean = false): Boolean{
        return if(useOldValues) view.isOldPrivacyDataUsageForStatAllowed() else isPrivacyDataUsageForStatAllowed()
    }





    //--------------------
    //-- UTILS & GETTER --
    //--------------------

    fun getAdvertisingId() = advertisingId ?: ""
    fun setAdvertisingId(id: String?) {advertisingId = id}

    private var advertisingId: String? = null

    /**
     * Held in the companion, so one helper is shared by all instances, and tests can replace it.
     */
    companion object {
        @VisibleForTesting
        var dataXYHelper: DataXYHelper = DataXYHelper
    }

    @VisibleForTesting
    val DATA_USAGE_TAG = ""
    @VisibleForTesting
    val PERSO_GEO_TAG = ""
    @VisibleForTesting
    val STUDY_MOBILITY_TAG = ""
    @VisibleForTesting
    val USE_GEOLOC_TAG = "geolocation_data"
    @VisibleForTesting
    val CALVEVEL_TAG = ""
    @VisibleForTesting
    val CALVEVEL_VDE_TAG = ""
    @VisibleForTesting
    val ORANGE_TAG = "c:orange"
    @VisibleForTesting
    val SOLOCAL_TAG = "381"
    @VisibleForTesting
    val APP_NEXUS_TAG = "32"
    @VisibleForTesting
    val KAIROS_TAG = "569"
    @VisibleForTesting
    val MADVERTISE_TAG = "153"
    @VisibleForTesting
    val NB_MONTH_BEFORE_REDISPLAY = 6
}
