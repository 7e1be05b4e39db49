/*
 * Builds the widget URL and the outbound intent for a rail booking partner. buildWebViewUrl
 * assembles the widget page address from departure and arrival coordinates and a day.
 * buildRedirectionIntent passes a URL through overrideUrl, which wraps it in tracking redirects,
 * and returns a browsable VIEW intent for the result.
 */
package com.calvevel.app.pages.multipath.helper

import android.content.Intent
import android.net.Uri
import androidx.annotation.VisibleForTesting
import com.calvevel.common.model.LatLng
import com.calvevel.services.utils.UrlBuilder
import com.calvevel.webservices.resource.utils.CoordinatesUtils
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object OuiSNCFCalendarHelper {

    /**
     * Public constant that neither method of this object reads.
     */
    const val URL_TO_INTERCEPT = "https://www.oui.sncf/proposition?"

    @JvmStatic
    fun buildRedirectionIntent(url: String): Intent {
        val overriddenUrl = overrideUrl(url)
        val newIntent = Intent(Intent.ACTION_VIEW, Uri.parse(overriddenUrl))
        // CATEGORY_BROWSABLE limits the VIEW intent to activities that accept links opened from a
        // browser.
        newIntent.addCategory(Intent.CATEGORY_BROWSABLE)
        return newIntent
    }

    @JvmStatic
    fun buildWebViewUrl(departure: LatLng, arrival: LatLng, date: Date?): String {
        val urlBuilder = UrlBuilder("https://widgets.example/oui-sncf.html")

        urlBuilder.appendQueryParameter("originLatitude", CoordinatesUtils.getCoordinatesForMultiPathRequests(departure.latitude))
            .appendQueryParameter("originLongitude", CoordinatesUtils.getCoordinatesForMultiPathRequests(departure.longitude))
            .appendQueryParameter("destinationLatitude", CoordinatesUtils.getCoordinatesForMultiPathRequests(arrival.latitude))
            .appendQueryParameter("destinationLongitude", CoordinatesUtils.getCoordinatesForMultiPathRequests(arrival.longitude))

        // A null date falls back to the current moment, formatted as a four-digit year, month and
        // day joined by hyphens.
        urlBuilder.appendQueryParameter("date", SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE).format(date ?: Date()))

        return urlBuilder.toString()
    }

    // Wraps the target URL in the partner's tracking redirect, encoding each level.
    @VisibleForTesting
    fun overrideUrl(url: String): String {
        // Because the target is encoded once inside eurl and then again as part of url, it ends up
        // encoded twice. For example, ":" becomes "%3A" and then "%253A", and the literal "%20"
        // becomes "%2520".
        return "https://clk.tradedoubler.com/click?p=PROGRAM_ID&a=AFFILIATE_ID&g=GROUP_ID&url=${URLEncoder.encode(
            "https://v.oui.sncf/dynclick/vsc-fr/?ept-publisher=example_publisher&ept-name=part_example_train_widget_cdp_app_1118&eseg-name=%20&eseg-item=&tduid=[td_guid]&PREX=PARTNER_ID&eurl=${URLEncoder.encode(url, "UTF-8")}", "UTF-8")}"
    }
}
