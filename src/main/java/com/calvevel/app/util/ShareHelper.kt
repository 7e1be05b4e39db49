/*
 * Shares a place through an app chooser. Once the chooser callback gets a package and class, a
 * click stat is sent with the card and share type, and then text goes to that exact package and
 * class. The text is a per-app prefix plus a formatted line with the place's labels and a
 * universal link. The Google Docs copy activity gets only the bare link.
 */
package com.calvevel.app.util

import android.content.Context
import android.net.Uri
import com.calvevel.app.R
import com.calvevel.app.stats.StatsBuilder
import com.calvevel.app.util.ShareTypeHelper.ShareType.EMAIL
import com.calvevel.app.util.ShareTypeHelper.ShareType.FACEBOOK
import com.calvevel.app.util.ShareTypeHelper.ShareType.FACEBOOK_MESSENGER
import com.calvevel.app.util.ShareTypeHelper.ShareType.SMS
import com.calvevel.app.util.ShareTypeHelper.ShareType.TWITTER
import com.calvevel.app.util.ShareTypeHelper.ShareType.WHATS_APP
import com.calvevel.services.utils.PlatformConfig
import com.calvevel.utils.intents.IntentUtils
import com.calvevel.webservices.resource.model.dao.CalvevelLocation

class ShareHelper(private val context: Context, private val calvevelLocation: CalvevelLocation) {

    fun shareLocation() {
        IntentUtils.chooseActivityForShareText(context) { packageName, className ->
            val shareType = ShareTypeHelper.getShareType(packageName)
            // The stat is sent before any text is built, for every choice, including the copy
            // link.
            StatsBuilder()
                    .setCardType(calvevelLocation.isAddress)
                    .setShareType(shareType)
                    .sendClickStat(R.id.user_actions_share)
            // Only the copy activity is special here; other Google Docs targets reach the else
            // branch of shareByType.
            if (shareType === ShareTypeHelper.ShareType.GOOGLE_DOCS && ShareTypeHelper.COPY_ACTIVITY_NAME == className) {
                shareUniversalLink(packageName, className)
            } else {
                shareByType(shareType, packageName, className)
            }
        }
    }

    private fun shareByType(type: ShareTypeHelper.ShareType, packageName: String?, className: String?) {
        val url = buildShareUrl()
        val isAddress = calvevelLocation.isAddress
        val res = context.resources
        val body: String
        val resId: Int
        // Only the EMAIL branch sets it, and every other type passes null.
        var email: String? = null
        when (type) {
            WHATS_APP, FACEBOOK, FACEBOOK_MESSENGER -> {
                body = res.getString(R.string.share_facebook)
                resId = if (isAddress) R.string.address_share_address_default else R.string.address_share_poi_default
            }
            // The return_line string variants are used only for EMAIL and SMS.
            EMAIL -> {
                body = res.getString(R.string.poi_share_place_could_interest)
                email = res.getString(R.string.poi_share_email)
                resId = if (isAddress) R.string.address_share_address_default_return_line else R.string.address_share_poi_default_return_line
            }
            SMS -> {
                body = res.getString(R.string.poi_share_place_could_interest)
                resId = if (isAddress) R.string.address_share_address_default_return_line else R.string.address_share_poi_default_return_line
            }
            TWITTER -> {
                body = res.getString(R.string.share_twitter)
                resId = if (isAddress) R.string.address_share_address_default else R.string.address_share_poi_default
            }
            else -> {
                body = res.getString(R.string.poi_share_place_could_interest)
                resId = if (isAddress) R.string.address_share_address_default else R.string.address_share_poi_default
            }
        }
        // Address strings take two arguments (the address label and the link), while POI strings
        // take three (the POI label, the address label and the link), so resId must match
        // isAddress as chosen above.
        val newBody = if (isAddress)
            body + res.getString(resId, calvevelLocation.address.label, url)
        else
            body + res.getString(resId, calvevelLocation.label, calvevelLocation.address.label, url)
        IntentUtils.shareText(context, email, newBody, packageName, className)
    }

    private fun shareUniversalLink(packageName: String?, className: String?) {
        val url = buildShareUrl()
        IntentUtils.shareText(context, null, url, packageName, className)
    }

    private fun buildShareUrl(): String {
        val url : String
        if (calvevelLocation.isAddress) {
            // The label is URL-encoded, so "1 Main St" becomes "1%20Main%20St", while the POI uid
            // is appended as is.
            val id = Uri.encode(calvevelLocation.address.label)
            url = PlatformConfig.getUniversalUrlAddress() + id
        } else {
            url = PlatformConfig.getUniversalUrlPoi() + calvevelLocation.uid
        }
        return url
    }
}
