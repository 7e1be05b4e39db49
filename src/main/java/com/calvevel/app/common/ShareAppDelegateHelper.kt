/*
 * Starts three ways of sharing the app: a system chooser whose chosen target decides the message
 * text, a Facebook link dialog, and a Twitter web intent. Each entry point first locks UI
 * interaction for UI_LOCK_DURATION_MS and sends a click stat tagged with its share type before
 * doing anything else. The Facebook and Twitter paths stop right after that stat when
 * isShareEnabled is false. Every message is a localized string with SHARE_URL appended.
 */
package com.calvevel.app.common

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.annotation.VisibleForTesting
import androidx.fragment.app.Fragment
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.calvevel.app.R
import com.calvevel.app.stats.StatsBuilder
import com.calvevel.app.util.ShareTypeHelper
import com.calvevel.app.util.UiInteractionInterceptor
import com.calvevel.calvevel_common_ui.CalvevelDialog
import com.calvevel.utils.ConnectivityUtil
import com.calvevel.utils.intents.IntentUtils

object ShareAppDelegateHelper {

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    const val SHARE_URL = "https://app.adjust.com/5g4eqda"

    /**
     * Lock length in milliseconds, applied at the start of each entry point, with false as the
     * second argument.
     */
    const val UI_LOCK_DURATION_MS = 900L

    @VisibleForTesting
    var isShareEnabled = true

    @JvmStatic
    fun shareApp(context: Context) {
        UiInteractionInterceptor.disableUiInteraction(UI_LOCK_DURATION_MS, false)

        // The stat and message are built inside the chooser callback, so they follow the target
        // the user actually picked; packageName may be null and is passed unchanged to
        // getShareType and shareText.
        IntentUtils.chooseActivityForShareText(context) { packageName: String?, activityName: String? ->
            val shareType = ShareTypeHelper.getShareType(packageName)
            StatsBuilder().setShareType(shareType)
                    .sendClickStat(R.id.share_footer)

            val message: String
            var subject: String? = null
            // For example, an email target gets the mail text plus SHARE_URL and a mail subject,
            // Twitter gets its own text, and any other target gets the default text with a null
            // subject.
            when (shareType) {
                ShareTypeHelper.ShareType.EMAIL -> {
                    message = context.getString(R.string.share_app_mail) + SHARE_URL
                    subject = context.getString(R.string.share_app_mail_subject)
                }
                ShareTypeHelper.ShareType.TWITTER -> message = context.getString(R.string.share_app_twitter) + SHARE_URL
                else -> message = context.getString(R.string.share_app_default) + SHARE_URL
            }
            IntentUtils.shareText(context, subject, message, packageName, activityName)
        }
    }

    @JvmStatic
    fun shareAppWithFacebook(context: Context, fragment: Fragment) {
        UiInteractionInterceptor.disableUiInteraction(UI_LOCK_DURATION_MS, false)

        StatsBuilder().setShareType(ShareTypeHelper.ShareType.FACEBOOK)
                .sendClickStat(R.id.share_footer)

        // The lock and the click stat above have already run even when sharing is disabled.
        if (!isShareEnabled) {
            return
        }

        // When offline, a retry dialog is shown; its positive button calls this method again,
        // which locks the UI and sends the stat again before re-checking connectivity.
        if (ConnectivityUtil.isConnected(context)) {
            // If the SDK says the link dialog cannot be shown, nothing further happens after the
            // lock and stat.
            if (ShareDialog.canShow(ShareLinkContent::class.java)) {
                val content = ShareLinkContent.Builder()
                        .setQuote(context.getString(R.string.share_app_default) + ShareAppDelegateHelper.SHARE_URL)
                        .setContentUrl(Uri.parse(ShareAppDelegateHelper.SHARE_URL))
                        .build()
                val shareDialog = ShareDialog(fragment)
                shareDialog.show(content)
            }
        } else {
            CalvevelDialog.CalvevelDialogBuilder(context)
                    .message(R.string.error_network_message)
                    .positiveButton(R.string.retry)
                    .negativeButton(R.string.cancel)
                    .onClickListener(object : CalvevelDialog.DialogYesNoListener {
                        override fun onPositiveButtonClick() {
                            shareAppWithFacebook(context, fragment)
                        }

                        override fun onNegativeButtonClick() {}
                    })
                    .build()
                    .show()
        }
    }

    @JvmStatic
    fun shareAppWithTwitter(context: Context) {
        UiInteractionInterceptor.disableUiInteraction(UI_LOCK_DURATION_MS, false)

        StatsBuilder()
                .setShareType(ShareTypeHelper.ShareType.TWITTER)
                .sendClickStat(R.id.share_footer)

        if (!isShareEnabled) {
            return
        }

        // Opens the tweet composer as a plain ACTION_VIEW web link, so whichever app handles that
        // link receives it; only the text part is Uri-encoded.
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse("https://twitter.com/intent/tweet?text=" +
                Uri.encode(context.getString(R.string.share_app_twitter)) + "&url=$SHARE_URL")
        context.startActivity(intent)
    }
}
