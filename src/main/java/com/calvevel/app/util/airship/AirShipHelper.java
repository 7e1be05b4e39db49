/*
 * Configures the Airship SDK for the app and keeps its channel ID, privacy settings and profile
 * attributes in step with the user's settings. initAirShip fills the URL allow list, then starts
 * the SDK with options from buildConfigOptions, whose credentials are decrypted according to build
 * type. Once the SDK is ready, a callback wires up channel, location, push, in-app and deep link
 * handling. The channel ID lives in a static cache and in shared preferences, and each save
 * reapplies privacy settings from the profiling flag held by DataXYHelper. updateProfile gathers
 * favorites, alerts and the chosen transport mode and writes them as channel attributes only while
 * profiling is enabled; methods reaching UAirship.shared() or other shared SDK instances expect
 * takeOff to have run.
 */
package com.calvevel.app.util.airship;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;

import com.pellenia.DataXYHelper;
import com.calvevel.account.model.Alert;
import com.calvevel.account.model.Favorite;
import com.calvevel.account.repository.alert.IAlertRepository;
import com.calvevel.app.R;
import com.calvevel.app.pages.options.MultiPathOptionUtil;
import com.calvevel.app.pages.options.data.InventoryStoreJsonHelper;
import com.calvevel.app.useraccount.AuthViewModel;
import com.calvevel.app.useraccount.AuthenticationServicesUglyWrapper;
import com.calvevel.app.util.CalvevelAppBuildUtil;
import com.calvevel.utils.Encryptor;
import com.calvevel.utils.Logger;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;
import com.urbanairship.automation.InAppAutomation;
import com.urbanairship.channel.AirshipChannelListener;
import com.urbanairship.channel.AttributeEditor;
import com.urbanairship.iam.InAppMessage;
import com.urbanairship.iam.InAppMessageListener;
import com.urbanairship.iam.InAppMessageManager;
import com.urbanairship.iam.ResolutionInfo;
import com.urbanairship.location.AirshipLocationManager;
import com.urbanairship.location.LocationRequestOptions;
import com.urbanairship.push.NotificationActionButtonInfo;
import com.urbanairship.push.NotificationInfo;
import com.urbanairship.push.NotificationListener;
import com.urbanairship.push.PushManager;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

//@formatter:off
public final class AirShipHelper {
	public static final String EMPTY = "";
	/**
	 * Serves as both the shared-preferences file name and the key inside it, so getId and
	 * saveHellId must keep using this same constant to read back what was written.
	 */
	public static final String HELL_ID_KEY = "A4ScreenDelegate.HellIdKey";
	/**
	 * Passed to the config builder as an Android colour int in ARGB order; the high byte 0xff
	 * makes it fully opaque.
	 */
	public static final int NOTIFICATION_ACCENT_COLOR = 0xff00d856;
	/**
	 * Channel attribute names written by updateProfile; changing any of them changes the attribute
	 * key sent for the channel.
	 */
	public static final String USER_ACCOUNT_ATTRIBUTE = "useraccount";
	public static final String HOME_ADDRESS_ATTRIBUTE = "homeadress";
	public static final String WORK_ADDRESS_ATTRIBUTE = "workadress";
	public static final String ALERTING_ATTRIBUTE = "alerting";
	public static final String FAVORITE_MODE_ATTRIBUTE = "favmode";
	public static final String HOME_POSTAL_CODE_ATTRIBUTE = "homecp";

	/**
	 * Filled by initAirShip from string resources and read by buildConfigOptions, so it stays null
	 * until initAirShip has run.
	 */
	public static String[] ALLOWED_URLS;

	/**
	 * Production credentials, decrypted by buildConfigOptions for every build type.
	 */
	public static final byte[] CRYPTED_PROD_APP_KEY =				    new byte[32];
	public static final byte[] CRYPTED_PROD_APP_SECRET = 			    new byte[32];

	/**
	 * Development credentials decrypted only for BETA builds.
	 */
	public static final byte[] CRYPTED_BETA_DEV_APP_KEY = 			new byte[32];
	public static final byte[] CRYPTED_BETA_DEV_APP_SECRET = 			new byte[32];

	/**
	 * Development credentials decrypted only for DEBUG builds.
	 */
	public static final byte[] CRYPTED_DEBUG_DEV_APP_KEY = 			new byte[32];
	public static final byte[] CRYPTED_DEBUG_DEV_APP_SECRET = 		new byte[32];

	/**
	 * Development credentials used by the default branch, that is, for any build type other than
	 * BETA or DEBUG.
	 */
	public static final byte[] CRYPTED_ALPHA_AND_RELEASE_DEV_APP_KEY = 	new byte[32];
	public static final byte[] CRYPTED_ALPHA_AND_RELEASE_DEV_APP_SECRET = 	new byte[32];

	// matches the first five digits of the postal code
	public static Pattern POSTAL_CODE_PATTERN = Pattern.compile("(\\d{5})");

	/**
	 * In-memory copy of the channel ID; null means not loaded yet. getId fills it once from
	 * preferences and saveHellId overwrites it.
	 */
	public static String cachedHellId = null;

	/**
	 * Loads from preferences only on the first call. If nothing is stored, the empty string is
	 * cached and returned, and later calls skip preferences until saveHellId replaces the cache.
	 */
	public static String getId(Context context) {
		if (cachedHellId == null) {
			SharedPreferences preferences = context.getSharedPreferences(HELL_ID_KEY, Context.MODE_PRIVATE);
			cachedHellId = preferences.getString(HELL_ID_KEY, EMPTY);
		}
		return cachedHellId;
	}

	public static void setHellId(Context context, String HellIdValue) {
		saveHellId(context, HellIdValue);
	}

	/**
	 * Updates the cache before persisting so getId sees the new value at once, while apply()
	 * writes to disk asynchronously. It then reapplies privacy settings and may request a one-off
	 * location, so every channel create or update also refreshes those settings.
	 */
	public static void saveHellId(Context context, String HellIdValue) {
		AirShipHelper.cachedHellId = HellIdValue;

		SharedPreferences preferences = context.getSharedPreferences(HELL_ID_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(HELL_ID_KEY, HellIdValue);
		editor.apply();

		AirShipHelper.requestLocationIfProfiling();
	}

	/**
	 * ALLOWED_URLS is assigned first because buildConfigOptions reads it. If a decryption step
	 * throws, the error is only logged and takeOff is never called.
	 */
	public static void initAirShip(final Application application) {
		// Enable airship and push.
		ALLOWED_URLS = new String[]{
				application.getString(R.string.airship_allow_url_calvevel),
				application.getString(R.string.airship_allow_url_store),
				application.getString(R.string.airship_allow_url_form_office)};

		try {
			// The ready callback runs these steps in order. registerChannelListener's save ends in
			// applyPrivacySettings, which may switch location updates on, and configureLocation,
			// called right after, sets them off again.
			UAirship.takeOff(application, AirShipHelper.buildConfigOptions(), airship -> {
				// set identifier saved in the preference.
				registerChannelListener(application, airship);

				configureLocation();

				configurePush(application, airship);

				configureInAppAutomation();

				setDeepLinkHandler(airship);
			});


		} catch (NoSuchPaddingException | InvalidKeyException | NoSuchAlgorithmException | IllegalBlockSizeException | BadPaddingException | InvalidAlgorithmParameterException e) {
			Logger.e(e.getMessage());
		}
	}

	/**
	 * Pauses or resumes in-app message display through the shared automation instance.
	 */
	public static void setPaused(boolean state) {
		InAppAutomation.shared().setPaused(state);
	}

	public static void trackScreen(String screen) {
		UAirship.shared().getAnalytics().trackScreen(screen);
	}

	/**
	 * Uses the caller's flag instead of the one stored in DataXYHelper.
	 */
	public static void enableProfiling(Context context, boolean isProfilingEnabled) {
		updateProfile(context, isProfilingEnabled);
	}

	/**
	 * Reads the stored profiling flag and delegates to the two-argument overload.
	 */
	public static void updateProfile(Context context) {
		boolean isProfilingEnabled = DataXYHelper.INSTANCE.isProfilingEnabled();

		updateProfile(context, isProfilingEnabled);
	}

	/**
	 * Applies privacy settings that match the stored flag and asks for a single location fix only
	 * when profiling is on; failures are logged rather than thrown.
	 */
	public static void requestLocationIfProfiling() {
		boolean enableLocation = DataXYHelper.INSTANCE.isProfilingEnabled();
		applyPrivacySettings(enableLocation);

		if (enableLocation) {
			try {
				AirshipLocationManager.shared().requestSingleLocation();
			} catch (Exception e) {
				Logger.e(e);
			}
		}
	}

	/**
	 * Data collection and location updates follow the flag, while push token registration is
	 * always turned on and background location is always disallowed, so profiling never affects
	 * token registration. Any exception is logged and swallowed.
	 */
	public static void applyPrivacySettings(boolean enableLocation) {
		try {
			UAirship.shared().setDataCollectionEnabled(enableLocation);
			UAirship.shared().getPushManager().setPushTokenRegistrationEnabled(true);
			AirshipLocationManager.shared().setLocationUpdatesEnabled(enableLocation);
			AirshipLocationManager.shared().setBackgroundLocationAllowed(false);
		} catch (Exception e) {
			Logger.e(e);
		}
	}

	/**
	 * Registers a listener that only logs each notification event, then enables push, token
	 * registration and user notifications, and adds a push listener that logs every received
	 * message.
	 */
	public static void configurePush(Application application, UAirship airship) {
		final PushManager pushManager = airship.getPushManager();
		pushManager.setNotificationListener(new NotificationListener() {
			@Override
			public void onNotificationPosted(@NonNull NotificationInfo notificationInfo) {
				Logger.d("Notification posted. Alert: " + notificationInfo.getMessage().getAlert() + ". NotificationId: " + notificationInfo.getNotificationId());
			}

			@Override
			public boolean onNotificationOpened(@NonNull NotificationInfo notificationInfo) {
				Logger.d("Notification opened. Alert: " + notificationInfo.getMessage().getAlert() + ". NotificationId: " + notificationInfo.getNotificationId());
				// Returning false leaves the open to the SDK's default handling instead of marking
				// it handled here; the foreground action callback below does the same.
				return false;
			}

			@Override
			public boolean onNotificationForegroundAction(@NonNull NotificationInfo notificationInfo, @NonNull NotificationActionButtonInfo notificationActionButtonInfo) {
				Logger.d("Notification foreground action. Button ID: " + notificationActionButtonInfo.getButtonId() + ". NotificationId: " + notificationInfo.getNotificationId());
				return false;
			}

			@Override
			public void onNotificationBackgroundAction(@NonNull NotificationInfo notificationInfo, @NonNull NotificationActionButtonInfo notificationActionButtonInfo) {
				Logger.d("Notification background action. Button ID: " + notificationActionButtonInfo.getButtonId() + ". NotificationId: " + notificationInfo.getNotificationId());
			}

			@Override
			public void onNotificationDismissed(@NonNull NotificationInfo notificationInfo) {
				Logger.d("Notification dismissed. Alert: " + notificationInfo.getMessage().getAlert() + ". Notification ID: " + notificationInfo.getNotificationId());
			}
		});

		// Enable push notifications
		pushManager.setPushEnabled(true);
		pushManager.setPushTokenRegistrationEnabled(true);
		pushManager.setUserNotificationsEnabled(true);

		// Add a push listener to be notified when a push message is received
		pushManager.addPushListener((message, notificationPosted) -> Logger.d("Received push message. Alert: " + message.getAlert() + ". posted notification: " + notificationPosted));
	}

	/**
	 * Create and update events both save the new channel ID. The save at the end stores whatever
	 * ID the channel has at start-up, so the cache and preferences are refreshed even if no event
	 * fires.
	 */
	public static void registerChannelListener(Application application, UAirship airship) {
		airship.getChannel().addChannelListener(new AirshipChannelListener() {
			@Override
			public void onChannelCreated(@NonNull String ChannelId) {
				AirShipHelper.setHellId(application, ChannelId);
			}

			@Override
			public void onChannelUpdated(@NonNull String ChannelId) {
				AirShipHelper.setHellId(application, ChannelId);
			}
		});

		saveHellId(application, airship.getChannel().getId());
	}

	/**
	 * Logs each deep link; returning false leaves the link unconsumed, so the SDK's default
	 * handling applies.
	 */
	public static void setDeepLinkHandler(UAirship airship) {
		airship.setDeepLinkListener(deepLink -> {
			Logger.d("Deep Link received -- " + deepLink);
			return false;
		});
	}

	/**
	 * Enables in-app automation and adds a listener that only logs when a message is displayed and
	 * when it finishes.
	 */
	public static void configureInAppAutomation() {
		final InAppAutomation inAppAutomation = InAppAutomation.shared();
		inAppAutomation.setEnabled(true);

		InAppMessageManager manager = inAppAutomation.getInAppMessageManager();

		// handle in-app messages
		manager.addListener(new InAppMessageListener() {
			// to handle display
			@Override
			public void onMessageDisplayed(@NonNull String s, @NonNull InAppMessage message) {
				Logger.d("Message displayed : " + s);
			}

			// to handle ending of processing message
			@Override
			public void onMessageFinished(@NonNull String s, @NonNull InAppMessage message, @NonNull ResolutionInfo resolutionInfo) {
				Logger.d("Message finished -- " + s);
			}
		});
	}

	/**
	 * Sets a minimum distance of 5000 and a minimum interval of four hours between updates, then
	 * leaves updates off; applyPrivacySettings turns them on only when profiling is enabled.
	 */
	public static void configureLocation() {
		// customize location options
		final LocationRequestOptions options = new LocationRequestOptions.Builder()
				.setPriority(4)
				.setMinDistance(5000)
				.setMinTime(4, TimeUnit.HOURS)
				.build();
		// app set location request
		AirshipLocationManager.shared().setLocationRequestOptions(options);
		AirshipLocationManager.shared().setLocationUpdatesEnabled(false);
	}

	/**
	 * Propagates any exception from Encryptor.decryptMsg. BETA and DEBUG each get their own
	 * development pair and every other type uses the default pair, while the production pair is
	 * always set. setInProduction(isReleaseVersion()) picks which pair the SDK uses; a DEBUG
	 * build, for example, runs with the debug development pair.
	 */
	public static AirshipConfigOptions buildConfigOptions() throws NoSuchPaddingException, InvalidKeyException, NoSuchAlgorithmException,
			IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException {
		AirshipConfigOptions.Builder builder = AirshipConfigOptions.newBuilder();

		switch (CalvevelAppBuildUtil.getBuildType()) {
			case BETA:
				builder.setDevelopmentAppKey(Encryptor.decryptMsg(CRYPTED_BETA_DEV_APP_KEY));
				builder.setDevelopmentAppSecret(Encryptor.decryptMsg(CRYPTED_BETA_DEV_APP_SECRET));
				break;
			case DEBUG:
				builder.setDevelopmentAppKey(Encryptor.decryptMsg(CRYPTED_DEBUG_DEV_APP_KEY));
				builder.setDevelopmentAppSecret(Encryptor.decryptMsg(CRYPTED_DEBUG_DEV_APP_SECRET));
				break;
			default:
				builder.setDevelopmentAppKey(Encryptor.decryptMsg(CRYPTED_ALPHA_AND_RELEASE_DEV_APP_KEY));
				builder.setDevelopmentAppSecret(Encryptor.decryptMsg(CRYPTED_ALPHA_AND_RELEASE_DEV_APP_SECRET));
				break;
		}

		builder.setProductionAppKey(Encryptor.decryptMsg(CRYPTED_PROD_APP_KEY));
		builder.setProductionAppSecret(Encryptor.decryptMsg(CRYPTED_PROD_APP_SECRET));

		builder.setInProduction(CalvevelAppBuildUtil.isReleaseVersion());
		builder.setDevelopmentLogLevel(Log.DEBUG);
		builder.setProductionLogLevel(Log.ERROR);
		builder.setNotificationIcon(R.drawable.ic_notification_push);
		builder.setNotificationAccentColor(NOTIFICATION_ACCENT_COLOR);
		// Data collection starts disabled at configuration time; applyPrivacySettings enables it
		// later when profiling is on.
		builder.setDataCollectionOptInEnabled(false);
		builder.setAnalyticsEnabled(true);
		builder.setSite("EU");
		// Relies on initAirShip having assigned ALLOWED_URLS beforehand; otherwise the field's
		// default null is passed.
		builder.setUrlAllowList(ALLOWED_URLS);

		return builder.build();
	}

	/**
	 * update the profile
	 */
	public static void updateProfile(Context context, boolean isProfilingEnabled) {
		// The mode, favorites and alerts are read before the profiling check, so these repository
		// reads happen whether or not any attributes are written.
		String activeFilterMode = MultiPathOptionUtil.getSelectedModeKey(context, InventoryStoreJsonHelper.getInstance().getMultiPathTransportModesHolder()).getId();

		IAlertRepository alertRepository = AuthenticationServicesUglyWrapper.INSTANCE.getAlertRepository();
		List<Favorite> favorites = AuthenticationServicesUglyWrapper.INSTANCE.getFavoriteRepository().getFavorites();

		Favorite homeFavorite = null;
		Favorite workFavorite = null;
		// A null favorites list leaves both favorites null, which writes "false" for the home and
		// work attributes and "NA" for the postal code.
		if (favorites != null) {
			homeFavorite = AuthViewModel.Companion.getFavoriteByType(favorites, Favorite.Type.HOME);
			workFavorite = AuthViewModel.Companion.getFavoriteByType(favorites, Favorite.Type.WORK);
		}

		List<Alert> alerts = alertRepository.getAlert();
		// True only when at least one alert has activate set; a null or empty list gives false.
		boolean isAlertActivated = (alerts != null && !alerts.isEmpty()
				&& alerts.stream().anyMatch(Alert::getActivate));

		String homePostalCode = EMPTY;
		if (homeFavorite != null) {
			// only get 5 first digits of the postal code
			Matcher postalCodeMatcher = POSTAL_CODE_PATTERN.matcher(homeFavorite.getAddress());
			// find() takes the first run of five digits. For example, "10 rue X 75002 Paris" skips
			// "10" and yields "75002", and "750021" yields "75002". With no such run the code
			// stays empty and is sent as "NA".
			if (postalCodeMatcher.find()) {
				homePostalCode = postalCodeMatcher.group();
			}
		}

		// Runs before the attribute writes, so disabling profiling turns data collection off and
		// skips the block below; attributes set earlier are not cleared here.
		applyPrivacySettings(isProfilingEnabled);

		if (isProfilingEnabled) {
			try {
				AttributeEditor editor = UAirship.shared().getChannel().editAttributes();
				editor.setAttribute(USER_ACCOUNT_ATTRIBUTE, "true");
				editor.setAttribute(HOME_ADDRESS_ATTRIBUTE, (homeFavorite != null ? "true" : "false"));
				editor.setAttribute(WORK_ADDRESS_ATTRIBUTE, (workFavorite != null ? "true" : "false"));
				editor.setAttribute(ALERTING_ATTRIBUTE, (isAlertActivated ? "true" : "false"));
				// A null mode id is sent as a single space.
				editor.setAttribute(FAVORITE_MODE_ATTRIBUTE, (activeFilterMode != null ? activeFilterMode : " "));
				editor.setAttribute(HOME_POSTAL_CODE_ATTRIBUTE, (homePostalCode != null && !homePostalCode.isEmpty() ? homePostalCode : "NA"));

				// Nothing is sent until apply(). Failures while editing are logged and swallowed,
				// and the privacy settings already applied stay in place.
				editor.apply();
			} catch (Exception e) {
				Logger.e(e);
			}
		}
	}
}
//@formatter:on
