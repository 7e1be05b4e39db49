/*
 * Maps a share target's package name to a ShareType, whose statName is the label recorded for that
 * share; any package not in the table falls back to OTHER.
 */
package com.calvevel.app.util

object ShareTypeHelper {

    const val COPY_ACTIVITY_NAME = "com.google.android.apps.docs.drive.clipboard.SendTextToClipboardActivity"

    /**
     * A null or unlisted package name finds no entry and yields OTHER, so callers always get a
     * value.
     */
    fun getShareType(packageName: String?): ShareType = shareTypesByPackage[packageName] ?: ShareType.OTHER

    private val shareTypesByPackage = mapOf(
            "com.google.android.apps.messaging" to ShareType.SMS,
            "com.jb.gosms" to ShareType.SMS,
            "com.concentriclivers.mms.com.android.mms" to ShareType.SMS,
            "fr.slvn.mms" to ShareType.SMS,
            "com.android.mms" to ShareType.SMS,
            "com.sonyericsson.conversations" to ShareType.SMS,
            "com.google.android.gm" to ShareType.EMAIL,
            "com.yahoo.mobile.client.android.mail" to ShareType.EMAIL,
            "com.google.android.apps.inbox" to ShareType.EMAIL,
            "com.acompli.acompli.ComposeActivity" to ShareType.EMAIL,
            "com.facebook.katana" to ShareType.FACEBOOK,
            "com.facebook.orca" to ShareType.FACEBOOK_MESSENGER,
            "com.google.android.apps.docs" to ShareType.GOOGLE_DOCS,
            "com.twitter.android" to ShareType.TWITTER,
            "com.whatsapp" to ShareType.WHATS_APP
    )

    /**
     * statName is not unique: GOOGLE_DOCS and OTHER both carry "Other", so two types give the same
     * label.
     */
    enum class ShareType(val statName: String) {
        SMS("SMS"),
        EMAIL("Email"),
        FACEBOOK("Facebook"),
        FACEBOOK_MESSENGER("Facebook Messenger"),
        TWITTER("Twitter"),
        WHATS_APP("Whats App"),
        GOOGLE_DOCS("Other"),

        OTHER("Other");
    }


}
