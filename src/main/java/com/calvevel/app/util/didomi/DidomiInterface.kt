/*
 * Declares the calls DidomiDelegate makes back into the consent helper. A purpose's status is
 * nullable, so an unanswered purpose can be told apart from a refused one, while a vendor's status
 * is a plain Boolean.
 */
package com.calvevel.app.util.didomi

/**
 * What DidomiDelegate needs from the consent helper: the stored choice, and where to apply it.
 */
interface DidomiInterface {
    fun lastPrivateLifeDisplayed(): Long
    fun saveLastDisplayed()
    fun getUserConsentStatusForPurpose(purposeId: String): Boolean?
    fun getUserConsentStatusForVendor(vendorId: String): Boolean
    fun getUserConsentStatusForVendorAndRequiredPurposes(vendorId: String): Boolean
    fun enableDTSDataXY(enable: Boolean)
    fun enableCalvevelProfiling(enable: Boolean)
    fun enableDataXYCalvevelStudy(enable: Boolean)
    fun enableMAdvertise(enable: Boolean)
    fun allowPrivacyDataUsageForStat(allow: Boolean)
    fun allowPrivacyDataUsageKeepCache(allow: Boolean)
    fun isOldPrivacyDataUsageForStatAllowed(): Boolean
    fun sendSessionStart()
    fun addEventListener()
}
