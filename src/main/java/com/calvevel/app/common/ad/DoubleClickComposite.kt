/*
 * Shows DoubleClick banner ads inside a parent AdBannerView, using one PublisherAdView that is
 * added to the parent when the instance is built. loadBanner picks an ad unit path for the
 * emplacement, builds a publisher request and loads it. A platform flag fixes the PROD or TEST
 * unit set once per instance, and a test build replaces every unit with one fixed path. The
 * caller's map is added as targeting only when the consent check allows it. The ad view's tag
 * stores the load outcome, and resume and pause go straight to the ad view.
 */
package com.calvevel.app.common.ad

import android.location.Location
import androidx.annotation.VisibleForTesting
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.calvevel.app.util.CalvevelAppBuildUtil
import com.calvevel.app.util.didomi.DidomiHelper
import com.calvevel.services.utils.PlatformAppUtil

class DoubleClickComposite(parent: AdBannerView) : AdBannerComponent() {
    /**
     * Each constant holds one unit path per banner emplacement plus an interstitial path, and each
     * TEST path is its PROD path with a test suffix.
     */
    enum class AdUnitEnvironment(
        val roadbookUnit: String,
        val poiListUnit: String,
        val addressUnit: String,
        val multipathUnit: String,
        val poiEmptyUnit: String,
        val interstitialUnit: String
    ) {
        PROD(
            roadbookUnit = "/AD_NETWORK_CODE_1/map_ban_1a_320x50_feuillederoute.itineraire",
            poiListUnit = "/AD_NETWORK_CODE_1/map_ban_1a_320x50_listesreponses.lieux",
            addressUnit = "/AD_NETWORK_CODE_1/map_ban_1a_320x50_ficheadresse.lieux",
            multipathUnit = "/AD_NETWORK_CODE_1/map_ban_1a_320x50_resultat.itineraire",
            poiEmptyUnit = "/AD_NETWORK_CODE_1/map_ban_1a_320x50_fichepoi.lieux",
            interstitialUnit = "/AD_NETWORK_CODE_2/mob.int.app.android/example-app/itineraire/resultat.blocdriverlike/mitg.1x1.1"
        ),
        TEST(
            roadbookUnit = "/AD_NETWORK_CODE_1/map_ban_1a_320x50_feuillederoute.itineraire.test",
            poiListUnit = "/AD_NETWORK_CODE_1/map_ban_1a_320x50_listesreponses.lieux.test",
            addressUnit = "/AD_NETWORK_CODE_1/map_ban_1a_320x50_ficheadresse.lieux.test",
            multipathUnit = "/AD_NETWORK_CODE_1/map_ban_1a_320x50_resultat.itineraire.test",
            poiEmptyUnit = "/AD_NETWORK_CODE_1/map_ban_1a_320x50_fichepoi.lieux.test",
            interstitialUnit = "/AD_NETWORK_CODE_2/mob.int.app.android/example-app/itineraire/resultat.blocdriverlike.test/mitg.1x1.1"
        );

        companion object {
            fun allUnits() =
                values()
        }
    }

    private val bannerView: AdBannerView = parent
    private val adView: PublisherAdView = PublisherAdView(bannerView.context)

    /**
     * This is chosen once, when the instance is built, so a later change of the platform flag does
     * not affect this banner.
     */
    val environment =
        if (PlatformAppUtil.isDoubleClickProd()) AdUnitEnvironment.PROD else AdUnitEnvironment.TEST

    /**
     * Attaching here means the parent holds the ad view even if loadBanner is never called.
     */
    init {
        bannerView.addView(adView)
    }

    override fun isDataUserAllowed() = DidomiHelper.isDoubleClickEnable()

    override fun loadBanner(emplacement: AdBannerView.Emplacement, map: Map<String, String?>, location: Location?) {
        val unitName: String
        val request: PublisherAdRequest.Builder

        // Test builds use one fixed unit for every emplacement, so the when below and its
        // exception are skipped.
        if (CalvevelAppBuildUtil.isForTest()) {
            unitName = "/6499/example/banner"
        } else
      when (emplacement) {
            AdBannerView.Emplacement.ROADBOOK -> unitName = environment.roadbookUnit
            AdBannerView.Emplacement.MULTIPATH -> unitName = environment.multipathUnit
            AdBannerView.Emplacement.POI_EMPTY -> unitName = environment.poiEmptyUnit
            AdBannerView.Emplacement.POI_LIST -> unitName = environment.poiListUnit
            AdBannerView.Emplacement.ADDRESS -> unitName = environment.addressUnit
            else -> throw IllegalArgumentException("")
        }

        // Without consent the request carries no custom targeting from map, but the location is
        // set in both cases.
        if (isDataUserAllowed()) request = buildRequest(map) else request = PublisherAdRequest.Builder()

        request.setLocation(location)
        val adSizes = emplacement.sizes.map { it.toAdSize() }

        requestAd(request, unitName, adSizes)
    }

    override fun resume() {
        adView.resume()
    }

    override fun pause() {
        adView.pause()
    }

    private fun requestAd(request: PublisherAdRequest.Builder, unitName: String, adSizes: List<AdSize>) {
        // This returns early if an outcome is already tagged, a load is running or a unit id is
        // set. Since the unit id is assigned just below, each instance sends at most one request.
        if (adView.tag != null || adView.isLoading || adView.adUnitId != null) return
        adView.adUnitId = unitName
        adView.setAdSizes(*adSizes.toTypedArray())

        // Each callback first calls the base AdListener, then records the outcome in the tag where
        // it applies, and forwards it to event when one is set.
        val listener = object : AdListener() {

            override fun onAdClicked() {
                super.onAdClicked()
                event?.onAdClicked()
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                super.onAdFailedToLoad(errorCode)
                adView.tag = AdBannerComponent.FAILED
                event?.onAdRequestFailed()
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
                adView.tag = AdBannerComponent.SUCCESS
                event?.onAdLoaded()
            }
        }
        adView.adListener = listener
        adView.loadAd(request.build())
    }

    /**
     * This reads the tag written by onAdLoaded. Before any callback the tag is null, so the result
     * is false.
     */
    @VisibleForTesting
    fun hasLoadedSuccessfully(adView: PublisherAdView) = adView.tag == AdBannerComponent.SUCCESS

    @VisibleForTesting
    fun hasFailed(adView: PublisherAdView) = adView.tag == AdBannerComponent.FAILED

    @VisibleForTesting
    fun isLoading(adView: PublisherAdView) = adView.isLoading

    companion object {
        /**
         * Adds each map entry as one custom targeting key and value, in the map's iteration order.
         */
        private fun buildRequest(info: Map<String, String?>): PublisherAdRequest.Builder {
            val builder = PublisherAdRequest.Builder()
            info.forEach { (k, v) -> builder.addCustomTargeting(k, v) }
            return builder
        }

        private fun AdBannerView.AdSize.toAdSize() = AdSize(width, height)
    }
}
