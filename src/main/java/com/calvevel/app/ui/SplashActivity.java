/*
 * Leaving the splash depends on two delayed runnables posted on one Handler and on the
 * interstitial reaching its hidden state, and every path ends in startNextActivity, which
 * mNextActivityStarted limits to a single run. onResume posts the 8 s fallback and then, through
 * retrieveConfiguration, either loads the interstitial or posts a 0.5 s exit; onPause removes
 * every pending runnable. A touch on the interstitial sets mInterstitialTouched, which stops both
 * timed exits, so leaving then waits for the ad's hidden state.
 */
package com.calvevel.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.calvevel.app.AppReset;
import com.calvevel.app.AppVersionCode;
import com.calvevel.app.CalvevelResourceContext;
import com.calvevel.app.R;
import com.calvevel.app.ResourceManagerHelper;
import com.calvevel.app.ad.SmartAD;
import com.calvevel.app.config.ConfigurationManager;
import com.calvevel.app.push.PushIntentManager;
import com.calvevel.app.push.PushParameter;
import com.calvevel.app.tag.Tag;
import com.calvevel.app.upgrade.UpgradeProcessManager;
import com.calvevel.resource.ResourceManager;
import com.smartadserver.android.library.SASInterstitialView;
import com.smartadserver.android.library.ui.SASAdView;
import com.smartadserver.android.library.ui.SASRotatingImageLoader;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

/**
 * Entry screen. It runs the upgrade step, registers crash reporting and tagging, shows an
 * interstitial when CalvevelResourceContext reports expiry, then opens MapActivity once, using push
 * extras when present.
 */
public class SplashActivity extends Activity {

	private static final String TAG = "SplashActivity";

	/**
	 * Key of the value read from the push payload bundle in fetchXto.
	 */
	private static final String XTO_KEY = "xto";

	/**
	 * Fallback delay in milliseconds before leaving, posted on every resume.
	 */
	private static final int N_DFLT_SPLASHSCREEN_TIME_OUT = 8000;

	/**
	 * Short delay in milliseconds before leaving when no interstitial is due.
	 */
	private static final int NO_EXPIRATION_TIME_OUT_IN_MS = 500;
	
	/**
	 * Created only when the resource context has expired, and recreated on each such resume by
	 * initInterstitialView.
	 */
	SASInterstitialView mInterstitialView = null;

	private final Handler mHandler = new Handler();
	
	/**
	 * Set on the first startNextActivity call so later calls from timers or the ad state return at
	 * once.
	 */
	private boolean mNextActivityStarted = false;
	/**
	 * Set when the interstitial is touched; it blocks both timed exits and is cleared again in
	 * startNextActivity.
	 */
	private boolean mInterstitialTouched = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");

		new AppReset(this, this);
		// The upgrade runs only when an app update is detected, and its duration is logged.
		if (AppVersionCode.isAppUpdate(this)) {
			long time = System.currentTimeMillis();
			UpgradeProcessManager.perform(SplashActivity.this);
			Log.i(TAG, "Time spent in upgrade process = "+String.valueOf(System.currentTimeMillis()-time)+" ms.");
		}
		setContentView(R.layout.splashscreen);
		
		CalvevelResourceContext.setDestroyed(this, true);
	}

	@Override
	protected void onResume() {
		super.onResume();

		final String appId = getHockeyAppId();
		// getHockeyAppId returns an empty id when the package info cannot be read, and then crash
		// reporting is skipped.
		if (!TextUtils.isEmpty(appId)) {
			CrashManager.register(this, appId, new CrashManagerListener() {
				@Override
				public boolean shouldAutoUploadCrashes() {
					// Crash reports are uploaded without asking the user.
					return true;
				}
			});
		} else {
			Log.e(TAG, "No app id - Cannot initialize HockeyApp");
		}

		String xto = fetchXto();
		// A push launch is tagged as a source page before the splash page itself is tagged.
		if (xto != null) {
			Log.i(TAG, "Push notification, xto = " + xto + ".");
			new Tag(this).tagPage(getApplicationContext(), Tag.PageName.Source, Tag.Level2.two, null, xto, null, null);
		}
		new Tag(this).tagPage(getApplicationContext(), Tag.PageName.Splashscreen, Tag.Level2.four);

		// timer to leave the splash screen
		// Posted on every resume and removed on pause, so pending runnables do not outlive the
		// visible screen.
		mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!mInterstitialTouched) {
						startNextActivity();
					}
				}
		}, N_DFLT_SPLASHSCREEN_TIME_OUT);

		retrieveConfiguration();
	}
	
	private String getHockeyAppId() {
		String appId = "";
		PackageInfo pinfo;
		try {
			pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			// The id is picked by whether the version name ends with "DEV".
			if (pinfo.versionName.endsWith("DEV")) {
				appId = "YOUR_HOCKEYAPP_DEV_APP_ID";
			} else {
				appId = "YOUR_HOCKEYAPP_APP_ID";
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "Cannot retrieve package info");
		}
		return appId;
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d(TAG, "onStart");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "onPause");
		// Removes both timed exits, so a splash sent to the background never starts the next
		// screen; onResume posts them again.
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG, "onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
		if (mInterstitialView != null) {
			mInterstitialView.onDestroy();
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Log.d(TAG, "onKeyUp");
		if (mInterstitialView != null) {
			mInterstitialView.handleKeyUpEvent(keyCode, event);
		}
		return super.onKeyUp(keyCode, event);
	}

	private void retrieveConfiguration() {
		ResourceManager resourceManager = ResourceManagerHelper.getResourceManager(this);
		new ConfigurationManager(getApplicationContext(), resourceManager);
		showInterstitial();
	}

	
	
	private void showInterstitial() {

		// When expired the ad is loaded and no short timer is posted, so only the 8 s fallback or
		// the ad's hidden state leaves the splash.
		if (CalvevelResourceContext.hasExpired(this)) {
			initInterstitialView();
			SmartAD.loadAd(this, SmartAD.ADType.INTERSTITIAL, mInterstitialView);
		} else {
        	// After a touch the short exit is not posted at all.
        	if (mInterstitialTouched) {
                return;
        	}
    	      mHandler.postDelayed(new Runnable() { 
    	           @Override
    	           public void run() { 
    	        	   if (!mInterstitialTouched)
    	        		   startNextActivity();
    	           } 
    	      }, NO_EXPIRATION_TIME_OUT_IN_MS); 
        	
		}
	}

	private void startNextActivity() {
		Log.d(TAG, "startHome ? "+mNextActivityStarted+" & insterstitial touched ? "+mInterstitialTouched);
		if (mNextActivityStarted)
			return;
		mNextActivityStarted = true;	
		
		// Cleared here because the splash is now being left.
		mInterstitialTouched = false;

		Intent nextActivity;

		// A RUBRIC or APPLICATION push opens MapActivity on that value; any other key, or no push
		// parameter, opens the home map.
		PushParameter pushParam = PushIntentManager.extractPushParameterFromMainActivity(getIntent());

		if (pushParam != null) {
			switch (pushParam.getPushKey()) {
			case RUBRIC:
				Log.d(TAG, "Launch MapActivity with POI rubric id: " + pushParam.getValue());
				nextActivity = MapActivity.getIntentPoiByRubricId(this, pushParam.getValue());
				break;
			case APPLICATION:
				Log.d(TAG, "Launch MapActivity with POI app id: " + pushParam.getValue());
				nextActivity = MapActivity.getIntentPoiByAppId(this, pushParam.getValue());
				break;
			default:
				nextActivity = MapActivity.getHomeIntent(this);
				break;
			}
		} else {
			nextActivity = MapActivity.getHomeIntent(this);
		}


		startActivity(nextActivity);
		// Finishing removes the splash, so back from MapActivity does not return to it.
		finish();
	}

	private void initInterstitialView() {
		// Any earlier interstitial is destroyed before it is replaced.
		if (mInterstitialView != null) {
			mInterstitialView.onDestroy();
		}
		mInterstitialView = new SASInterstitialView(this) {
			@Override
			public boolean onInterceptTouchEvent(MotionEvent ev) {
				Log.i(TAG, "SASInterstitialView.onInterceptTouchEvent");
				// Every touch that reaches the view marks it touched; calling super keeps normal
				// touch handling.
				mInterstitialTouched = true;
				return super.onInterceptTouchEvent(ev);
			}
		};
		SASRotatingImageLoader loader = new SASRotatingImageLoader(this);
		loader.setBackgroundColor(0xFFFFFFFF);
		mInterstitialView.setLoaderView(loader);
		final Context context = getApplicationContext();
		mInterstitialView.addStateChangeListener(new SASAdView.OnStateChangeListener() {
			@Override
			public void onStateChanged(SASAdView.StateChangeEvent e) {
				// MRAID state: 0 expanded, 1 default, 2 hidden
				switch (e.getType()) {
				case 0:
					Log.d(TAG, "SASAdView.OnStateChangeListener, interstitial MRAID state : EXPANDED");
					// Only the expanded state is tagged as an interstitial page view.
					new Tag(context).tagPage(getApplicationContext(), Tag.PageName.Interstitiel, Tag.Level2.four);
					break;
				case 1:
					Log.d(TAG, "SASAdView.OnStateChangeListener, interstitial MRAID state : DEFAULT");
					break;
				case 2:
					Log.d(TAG, "SASAdView.OnStateChangeListener, interstitial MRAID state : HIDDEN");
					// The hidden state leaves the splash even after a touch, since
					// startNextActivity does not check mInterstitialTouched.
					startNextActivity();
					break;

				}
			}
		});
	}

	private String fetchXto() {
		String xto = null;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Returns null when there are no extras, no push payload bundle, or no xto key in it.
			Bundle gcm = extras.getBundle("com.ad4screen.sdk.extra.GCM_PAYLOAD");
			if (gcm != null && gcm.containsKey(XTO_KEY)) {
				xto = gcm.getString(XTO_KEY);
			}
		}
		return xto;
	}
}
