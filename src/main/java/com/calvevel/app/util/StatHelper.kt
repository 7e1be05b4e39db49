/*
 * Fires stat and consent URLs as one-shot HTTP GET requests, each on its own new thread, and logs
 * the outcome instead of returning it. sendConsent reads four consent flags and picks the consent
 * or consent-refuse endpoint. The private builders assemble the query and call sendStat with
 * useTestBase false, so the URL is requested as built. When baseUrlForTest is set, it replaces the
 * consent base URL; for other stats, it wraps the target URL as an origin parameter.
 */
package com.calvevel.app.util

import android.content.Context
import android.net.Uri
import androidx.annotation.StringDef
import androidx.annotation.VisibleForTesting
import com.pellenia.DataXYHelper
import com.calvevel.app.CalvevelApplication
import com.calvevel.app.util.didomi.DidomiHelper
import com.calvevel.services.utils.PlatformConfig
import com.calvevel.utils.Logger
import com.calvevel.utils.URLHelper
import java.io.IOException
import kotlin.concurrent.thread
import okhttp3.Request

/**
 * Helper for send stats
 */
object StatHelper {

    /**
     * The annotation is kept at runtime, and StringDef lets lint limit opt arguments to
     * CONSENT_IN, CONSENT_OUT or CONSENT_CUSTOM.
     */
    @Retention(AnnotationRetention.RUNTIME)
    @StringDef(CONSENT_IN, CONSENT_OUT, CONSENT_CUSTOM)
    annotation class ConsentOpt

    const val CONSENT_IN = "in"
    const val CONSENT_OUT = "out"
    const val CONSENT_CUSTOM = "custom"

    private const val YES_VALUE = "Y"
    private const val NO_VALUE = "N"

    @VisibleForTesting
    var baseUrlForTest: String? = null

    /**
     * Sends the stat call on a background thread; when [useTestBase] is set and a test base url
     * is defined, the url is passed as the "origin" parameter of the test base url.
     */
    @JvmStatic
    @JvmOverloads
    fun sendStat(context: Context, url: String?, useTestBase: Boolean = true) {
        // A null url sends nothing and starts no thread.
        url?.let {
            thread {
                val request = baseUrlForTest?.takeIf { useTestBase }?.run {
                    Request.Builder()
                        .url(
                            Uri.Builder().encodedPath(this).appendQueryParameter("origin", URLHelper.formatUrl(url)).toString()
                        )
                        .build()
                } ?: kotlin.run {
                    Request.Builder()
                        .url(URLHelper.formatUrl(url))
                        .build()
                }

                try {
                    // The response body is closed right away because only the call matters. The
                    // status code is not checked, so any reply that does not throw IOException is
                    // logged as sent.
                    CalvevelApplication.getHttpClient(context).newCall(request).execute().body?.close()
                    Logger.i("Calling Stat : ${request.url}")
                } catch (ioe: IOException) {
                    Logger.w("Stat has not been sent : ${request.url}")
                }
            }
        }
    }

    /**
     * Send consent state
     * For each type defines send if user give consent or not.
     */
    @JvmStatic
    fun sendConsent(context: Context, @ConsentOpt opt: String) {
        val privacyDataUsageForStatAllowed = DidomiHelper.isPrivacyDataUsageForStatAllowed()
        val dtsEnabled = DataXYHelper.isDTSEnabled()
        val profileEnabled = DataXYHelper.isProfilingEnabled()
        val anonymousStudyEnabled = DataXYHelper.isAnonymousStudiesLogEnabled()

        val baseUrl = baseUrlForTest ?: PlatformConfig.getUrlLogConsent()
        // The refuse endpoint is used only when all four flags are false; any single true flag
        // sends the full consent line, with each flag as Y or N.
        if (!privacyDataUsageForStatAllowed &&
            !dtsEnabled &&
            !profileEnabled &&
            !anonymousStudyEnabled
        ) {
            sendConsentRefuse(context, baseUrl = baseUrl, opt = opt, version = "android-3")
        } else {
            sendConsentStat(
                context,
                baseUrl = baseUrl,
                opt = opt,
                version = "android-3",
                tracking = privacyDataUsageForStatAllowed,
                advertising = dtsEnabled,
                geoPerso = profileEnabled,
                geoStudy = anonymousStudyEnabled
            )
        }
    }

    private fun sendConsentStat(
        context: Context,
        baseUrl: String,
        @ConsentOpt opt: String,
        version: String,
        tracking: Boolean,
        advertising: Boolean,
        geoPerso: Boolean,
        geoStudy: Boolean
    ) {
        // For example, baseUrl "B/", opt "in", tracking true and the rest false give
        // B/consent/?version=android-3&opt=in&tracking=Y&advertising=N&geo_perso=N&geo_study=N. No
        // slash is added, so baseUrl must end with one.
        val url =
            baseUrl + "consent/?version=" + version + "&opt=" + opt + "&tracking=" + tracking.toFlag() +
                    "&advertising=" + advertising.toFlag() + "&geo_perso=" + geoPerso.toFlag() +
                    "&geo_study=" + geoStudy.toFlag()
        sendStat(context, url, false)
    }

    private fun Boolean.toFlag() = if (this) YES_VALUE else NO_VALUE

    private fun sendConsentRefuse(context: Context, baseUrl: String, @ConsentOpt opt: String, version: String) {

        // Same query shape as the consent line, but every flag is fixed to N.
        val url =
            baseUrl + "consent-refuse/?version=" + version + "&opt=" + opt + "&tracking=" + NO_VALUE +
                    "&advertising=" + NO_VALUE + "&geo_perso=" + NO_VALUE + "&geo_study=" + NO_VALUE
        sendStat(context, url, false)
    }
}
