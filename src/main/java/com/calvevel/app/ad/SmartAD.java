/*
 * Loads ads from the SmartAdServer library into an interstitial view or a banner view. Each load
 * method first turns on library logging if the platform config asks for it. It then picks the PROD
 * or TEST page-ID set through getADInfo and hands the device's last known location to the view
 * when there is one. Last, it calls loadAd with the shared site ID, a format ID for the kind of
 * view, a page ID and a target string. The interstitial takes its target from a caller-given
 * ADType, the POI banner always uses BANNER_POI_LIST, and the road book banner takes a raw target
 * string from its caller.
 */
package com.calvevel.app.ad;

import android.content.Context;
import android.location.Location;

import com.calvevel.app.PlatformAppConfig;
import com.calvevel.geo.Position;
import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.SASInterstitialView;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;

/**
 * Manages the display of Splashscreen and banner Ads through {@link SASInterstitialView} and {@link SASBannerView}
 * 
 */
public class SmartAD {

	private static final int SITE_ID = 20893;
	private static final int INTERSTITIAL_FORMAT_ID = 8471;
	private static final int BANNER_FORMAT_ID = 8579;

	/**
	 * Load ads into an interstitial view (splashscreen)
	 * 
	 * @param context
	 *            Context that is required for setting current coarse location
	 * 
	 * @param adType
	 *            Type of the ad, giving the targeting value
	 * 
	 * @param sasInterstitial
	 *            The interstitial view
	 */
	public static void loadAd(Context context, ADType adType, SASInterstitialView sasInterstitial) {
		if (PlatformAppConfig.getInstance(context).isSmartadLog()) {
			SASBannerView.enableLogging();
		}
        // Both callbacks are empty, so the interstitial load's success or failure is not passed
        // back to the caller.
        SASAdView.AdResponseHandler adResponseHandler = new SASAdView.AdResponseHandler() {

            @Override
            public void adLoadingFailed(Exception exception) {
                // do nothing
            }

            @Override
            public void adLoadingCompleted(SASAdElement adElement) {
                // do nothing
            }
        };

        ADInfo ADInfo = getADInfo(context);

        // Runs before loadAd is called; when Position has no last known fix, the location is
        // simply not set.
        setCurrentLocation(context, sasInterstitial);
        sasInterstitial.loadAd(SITE_ID, ADInfo.getInterstitialSplashSitePageID(), INTERSTITIAL_FORMAT_ID, true,
                adType.getTarget(), adResponseHandler);

	}

	public static void loadPOIAd(Context context, SASBannerView sasBanner, SASAdView.AdResponseHandler adResponseHandler) {
		if (PlatformAppConfig.getInstance(context).isSmartadLog()) {
			SASBannerView.enableLogging();
		}
		ADInfo ADInfo = getADInfo(context);

		setCurrentLocation(context, sasBanner);

		sasBanner.loadAd(SITE_ID, ADInfo.getBannerPOIListSitePageID(), BANNER_FORMAT_ID, true,
				ADType.BANNER_POI_LIST.getTarget(), adResponseHandler);

	}

	public static void loadRoadBookAd(Context context, String target, SASBannerView sasBanner,
			SASAdView.AdResponseHandler adResponseHandler) {
		if (PlatformAppConfig.getInstance(context).isSmartadLog()) {
			SASBannerView.enableLogging();
		}
		ADInfo ADInfo = getADInfo(context);

		setCurrentLocation(context, sasBanner);

		sasBanner.loadAd(SITE_ID, ADInfo.getBannerRoadBookSitePageID(), BANNER_FORMAT_ID, true, target,
				adResponseHandler);

	}

	/**
	 * Copies Position's last known location onto the ad view; a null location leaves the view
	 * unchanged.
	 */
	private static void setCurrentLocation(Context context, SASAdView adView) {
		Position position = Position.getInstance(context);
		Location location = position.getLastKnownLocation();
		if (location != null) {
			adView.setLocation(location);
		}
	}

	/**
	 * Chooses the page-ID set from the platform config: PROD when isSmartadProd() is true, else
	 * TEST, whose three IDs are all the same value.
	 */
	public static ADInfo getADInfo(Context context) {

		return PlatformAppConfig.getInstance(context).isSmartadProd() ? ADInfo.PROD : ADInfo.TEST;

	}

	public enum ADType {
		/**
		 * Each constant carries the target string sent with its ad request.
		 */
		INTERSTITIAL("SPLASH"), BANNER_POI_LIST("POILIST"), BANNER_ROADBOOK("ROADBOOK");

		private String mTarget;

		private ADType(String target) {
			mTarget = target;
		}

		public String getTarget() {
			return mTarget;
		}
	}

	public enum ADInfo {
		/**
		 * Arguments are, in order, the interstitial splash, POI-list banner and road-book banner
		 * page IDs.
		 */
		PROD("147685", "172155", "147682"), TEST("176347", "176347", "176347");

		private final String mInterstitialSplashSitePageID;
		private final String mBannerPOIListSitePageID;
		private final String mBannerRoadBookSitePageID;

		private ADInfo(String interstitialSplashSitePageID, String bannerPOIListSitePageID,
				String bannerRoadBookSitePageID) {
			this.mInterstitialSplashSitePageID = interstitialSplashSitePageID;
			this.mBannerPOIListSitePageID = bannerPOIListSitePageID;
			this.mBannerRoadBookSitePageID = bannerRoadBookSitePageID;
		}

		public String getInterstitialSplashSitePageID() {
			return mInterstitialSplashSitePageID;
		}

		public String getBannerPOIListSitePageID() {
			return mBannerPOIListSitePageID;
		}

		public String getBannerRoadBookSitePageID() {
			return mBannerRoadBookSitePageID;
		}
	}
}
