/*
 * Stores and reads the app's settings as typed key/value pairs in the default SharedPreferences
 * file of a Context, one accessor pair per setting, with each getter supplying the value used when
 * the key was never written. Most keys are TAG plus a suffix, and toggle features are
 * TOGGLE_FEATURE_PREFIX plus a short name, so several full-string constants and short @Keep names
 * resolve to the same stored key. getInstance caches one process-wide helper, and getEditor hands
 * out the nested Editor for batching several vehicle and GPS writes into a single apply or commit.
 * Some writers persist with commit, which writes synchronously, and others with apply, which
 * updates memory at once and writes to disk later. restorePreferencesFromOldVersion renames keys
 * under an older prefix to the TAG prefix, and the MID and platform methods pass straight through
 * to PlatformPrefs.
 */
package com.calvevel.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.util.Map;
import java.util.UUID;

/**
 * {@link SharedPreferences} Util.
 */
@SuppressLint("ApplySharedPref")
public class PreferencesHelper {

    /**
     * Prefix of most keys below and the replacement prefix used by the migration; changing this
     * string renames every key built on it, so values already stored under the old strings would
     * no longer be found.
     */
    public static final String TAG = "com.calvevel.utils.PreferencesHelper";

    public static final String USER_EMAIL = TAG + ".UserEmail";

    /**
     * Despite its name, this key holds the timestamp read by getCategoriesLastUpdate and written
     * by saveCategoriesMenuLastUpdate.
     */
    public static final String HEXA_MENU_LAST_UPDATE = TAG + ".HexaMenuLastUpdate";
    @Deprecated
    public static final String HEXA_MENU_ENABLED = TAG + ".HexaMenuEnabled";

    /**
     * Keys starting with this string are renamed to the TAG prefix by
     * restorePreferencesFromOldVersion, and this prefix plus ".ApplicationVersionCode" is where
     * that method looks for the earlier version code.
     */
    public static final String OLD_PREFERENCES_PREFIX = "com.calvevel.b.f";
    /**
     * Target of the migrated version code: the old key "com.calvevel.b.f.ApplicationVersionCode"
     * is rewritten to exactly this string.
     */
    public static final String APPLICATION_VERSION_CODE = TAG + ".ApplicationVersionCode";
    @Deprecated
    public static final int OLD_VERSION_THRESHOLD = 3;

    @Deprecated
    public static final String SPECIAL_EVENT_FEATURE = ".ToggleFeature.SpecialEvent";
    @Deprecated
    public static final String GPS_FASTER_ROUTE_FEATURE = ".ToggleFeature.GPS.FasterRoute.Enable";
    /**
     * This key is not built on TAG and is stored as the literal ".CALVEVEL_LAST_OPENED_TIMESTAMP".
     */
    public static final String CALVEVEL_LAST_OPENED_TIMESTAMP = ".CALVEVEL_LAST_OPENED_TIMESTAMP";
    /**
     * The stored string differs from the constant name; keep the string unchanged so values
     * already saved are still read.
     */
    public static final String DATAXY_CALVEVEL_PLATFORM_DEBUG = TAG + ".DATAXY_CALVEVEL_PLATEFORM";
    public static final String ASK_GPS_OPINION_ENABLED = TAG + ".AskGpsOpinionEnabled";
    @Deprecated
    public static final String PRIVACY_DATA_USAGE_FOR_STAT_ALLOWED = TAG + ".PrivacyDataUsageForStatAllowed";
    @Deprecated
    public static final String PERSONALIZED_PRIVACY_DATA_ALLOWED = TAG + ".PersonalizedPrivacyDataAllowed";
    public static final String FIRST_APP_LAUNCH = TAG + ".FirstAppLaunch";
    /**
     * This literal equals TOGGLE_FEATURE_PREFIX + DISABLE_MAX_ZOOM_KEY, so
     * saveToggleFeature("DisableMaxZoom", true) sets the flag that isMaxZoomDisabled reads.
     */
    public static final String DISABLE_MAX_ZOOM_FEATURE = "com.calvevel.utils.PreferencesHelper.ToggleFeature.DisableMaxZoom";
    /**
     * Equals TOGGLE_FEATURE_PREFIX + "GPS.BluetoothOnCall", so the generic toggle methods and the
     * Bluetooth accessors share this key.
     */
    public static final String BLUETOOTH_ON_CALL_FEATURE = "com.calvevel.utils.PreferencesHelper.ToggleFeature.GPS.BluetoothOnCall";
    /**
     * Equals TOGGLE_FEATURE_PREFIX + SIMULATE_DATE_MEP_STYLE_CHANGE; getTimestampMapStyle checks
     * it before reading the stored timestamp.
     */
    public static final String SIMULATE_DATE_MEP_STYLE_CHANGE_FEATURE = TAG + ".ToggleFeature.SIMULATE_DATE_MEP_STYLE_CHANGE";
    /**
     * Equals TOGGLE_FEATURE_PREFIX + USE_CUSTOM_MAP_STYLE_KEY, the key read by
     * isUsingCustomMapStyleUrl.
     */
    public static final String USE_CUSTOM_MAP_STYLE_FEATURE = TAG + ".ToggleFeature.UseCustomMapStyleUrl";
    @Deprecated
    public static final String LAST_CONSENT_BANNER_DISPLAYED = TAG + ".LastConsentBannerDisplayed";
    @Deprecated
    public static final String CONSENT_VERSION = TAG + ".ConsentVersion";
    public static final String LAST_PRIVATE_LIFE_DISPLAYED = TAG + ".LastPrivateLifeDisplayed";

    public static final String USE_OLD_VALUES_RGPD = TAG + ".UseOldValuesRGPD";
    public static final String OLD_VALUES_DATAXY_DTS = TAG + ".oldValuesDataXYDTS";
    public static final String OLD_VALUES_DATAXY_CALVEVEL_PROFILING = TAG + ".oldValuesDataXYCalvevelProfiling";
    public static final String OLD_VALUES_DATAXY_CALVEVEL_STUDY = TAG + ".oldValuesDataXYCalvevelStudy";

    public static final String VERSION_NAVMII_CONFIGURATION_FILE = TAG + ".VersionNavmiiConfigurationFile";
    public static final String LAST_PAUSE_TIME = TAG + ".LastPauseTime";
    public static final String APP_BLOCKED = TAG + ".AppBlocked";
    public static final String CRASH_CONTEXT_DATA = TAG + ".CrashContextData";
    public static final String CRASH_APPLICATION_INFO = TAG + ".CrashApplicationInfo";
    public static final String APP_UPDATED = TAG + ".AppUpdated";
    //Welcome Message
    @Deprecated
    public static final String  SHOULD_DISPLAY_LOADER_SEARCH_CATEGORY = TAG + ".ShouldDisplayLoaderSearchCategory";
    public static final String SHOULD_DISPLAY_HOME_VDE = TAG + ".ShouldDisplayHomeVde";
    public static final String WELCOME_MESSAGE_DESCRIPTION = TAG + ".WelcomeMessageDescription";
    public static final String WELCOME_MESSAGE_LOCATION_PERMISSION = TAG + ".WelcomeMessageLocationPermission";
    public static final String WELCOME_MESSAGE_BACKGROUND_LOCATION_PERMISSION = TAG + ".WelcomeMessageBackgroundLocationPermission";
    public static final String CONTACT_ACCESS = TAG + ".ContactAccess";
    public static final String NUMBER_ASKED_ACCESS_CONTACT = TAG + ".NumberAskedAccessContact";
    public static final String SHOULD_DISPLAY_CHIP = TAG + ".ShouldDisplayChip";
    public static final String SHOULD_DISPLAY_GPS_SETTINGS_CHIP = TAG + ".ShouldDisplayGpsSettingsChip";

    @Deprecated
    public static final String MAP_LATITUDE = TAG + ".MapLatitude";
    @Deprecated
    public static final String MAP_LONGITUDE = TAG + ".MapLongitude";
    public static final String MAP_STYLE_MODE = TAG + ".Map.StyleMode";
    @Deprecated
    public static final String MAP_ZOOM = TAG + ".MapZoom";
    public static final String DEBUG_STYLE = TAG + ".DebugStyle";
    @Deprecated
    public static final String TIME_MAP_STYLE = TAG + ".TimeMapStyle";
    // TimestampMapStyle for MEP
    public static final String TIMESTAMP_MAP_STYLE = TAG + ".TimestampMapStyle";


    /** Interface properties **/
    @Deprecated
    public static final String DISPLAY_TUTO_UPDATE_MULTIPATH = TAG + ".DisplayTutoUpdateMultipath";
    @Deprecated
    public static final String DISPLAY_TUTO_REMOVE_THREE_UNIVERSES = TAG + ".DisplayTutoRemoveThreeUniverses";
    @Deprecated
    public static final String POI_ON_ROUTE_ENABLED = TAG + ".PoiOnRouteEnabled";
    @Deprecated
    public static final String USER_ACCOUNT_LAST_UPDATE = TAG + ".UserAccountLastUpdate";
    @Deprecated
    public static final String FAVORITES_ENABLED = TAG + ".FavoritesEnabled";

    @Deprecated
    public static final String GPS_DISCLAIMER_REQUIRED = TAG + ".GpsDisclaimerRequired";

    public static final String GPS_WITH_MODE_ECO = TAG + ".GpsModeEco";

    public static final String GPS_TRAFFIC_ENABLED = TAG + ".GpsTrafficEnabled";

    public static final String GPS_WITH_VOICE_MUTE = TAG + ".GpsVoiceMute";

    public static final String GPS_ACCELEROMETER = TAG + ".GpsAccelerometer";

    public static final String GPS_SPEED_SHOWN = TAG + ".GpsSpeedShown";

    public static final String GPS_NIGHT_MODE_ENABLED = TAG + ".GpsNightModeEnabled";

    /**
     * Concatenates to TAG + ".Display_Dialog.GPS_Home_Launch"; saveGPSHomeLaunch also writes this
     * key.
     */
    public static final String GPS_HOME_LAUNCH_DIALOG_DISPLAYED = TAG + ".Display_Dialog" + ".GPS_Home_Launch";

    public static final String GPS_HOME_LAUNCH_CHECKED = TAG + ".Check" + ".GPS_Home_Launch";

    //GpsMotoFastest disclaimer
    public static final String GPS_MOTO_FASTEST_DISCLAIMER_REQUIRED = TAG + ".GpsMotoFastestDisclaimerRequired";

    public static final String MULTIPATH_OPTIONS_HABITS_COLLAPSED = TAG + ".MultipathOptionsHabitsCollapsed";

    public static final String MULTIPATH_OPTIONS_CAR_COLLAPSED = TAG + ".MultipathOptionsCarCollapsed";

    public static final String MULTIPATH_OPTIONS_MOTORBIKE_COLLAPSED = TAG + ".MultipathOptionsMotorbikeCollapsed";

    public static final String MULTIPATH_OPTIONS_BIKE_SPEED_COLLAPSED = TAG + ".MultipathOptionsBikeSpeedCollapsed";

    public static final String MULTIPATH_OPTIONS_WALK_SPEED_COLLAPSED = TAG + ".MultipathOptionsWalkSpeedCollapsed";

    public static final String MULTIPATH_OPTIONS_GPS_COLLAPSED = TAG + ".MultipathOptionsGpsCollapsed";

    //DataXY Scheduler.
    public static final String DATAXY_SCHEDULER_ENABLED = TAG + ".Enable.Scheduler.Dataxy";
    /**
     * No dot separates TAG from the suffix, so the stored key is
     * "com.calvevel.utils.PreferencesHelperMatch.Activity.Id"; keep it as is so existing ids are
     * still found.
     */
    public static final String MATCH_ACTIVITY_ID = TAG + "Match.Activity.Id";

    // Last My Trips worker launched
    public static final String MY_TRIPS_WORKER_TIME = TAG + "My.Trips.Worker.Time";

    public static final String PHONE_PROVIDER_PARTNER = TAG + ".PhoneProviderPartner";

    @Deprecated
    public static final String ITINERARY_BUTTON_ENABLED = TAG + ".ItineraryButtonEnabled";
    @Deprecated
    public static final String PIP_ACTIVATE_DEBUG = TAG + ".PIP_ACTIVATE_DEBUG";
    public static final String AUTOMATIC_SWITCH_TRAFFIC_POLYLINE =  TAG + ".AUTOMATIC_SWITCH_TRAFFIC_POLYLINE";
    public static final String ID_CLIENT = TAG + ".IdClient";
    public static final String SNAPPING_ACTIVATE_SNAP_DEBUG = TAG + ".SNAPPING_ACTIVATE_SNAP_DEBUG";
    public static final String CLEAN_AMBIENT_CACHE_REQUESTED = TAG + ".CleanAmbientCacheRequested";
    @Keep
    public static final String DISABLE_MAX_ZOOM_KEY = "DisableMaxZoom";
    @Keep
    public static final String USE_CUSTOM_MAP_STYLE_KEY = "UseCustomMapStyleUrl";
    @Keep
    public static final String SIMULATE_DATE_MEP_STYLE_CHANGE = "SIMULATE_DATE_MEP_STYLE_CHANGE";
    @Deprecated
    public static final String MY_LOCATION = TAG + ".MyLocation";
    @Deprecated
    public static final String OPENED_FROM_DEEP_LINK = TAG + ".OpenedFromDeepLink";
    /**
     * Not built on TAG; this bare string is the stored key.
     */
    public static final String COMPASS_PREFERENCE_KEY = "USER_CHOICE_COMPASS_PREFERENCE";
    @Deprecated
    public static final String VEHICLE_SELECTED_GPS_ALERT = "com.calvevel.utils.PreferencesHelper.VehicleSelected.GPSAlert";
    /**
     * Ends with a dot, so the name passed to the toggle methods is appended directly, with no
     * separator of its own.
     */
    public static final String TOGGLE_FEATURE_PREFIX = TAG + ".ToggleFeature.";
    @Deprecated
    public static final String APRIL_FISH_ENABLED = TAG + ".AprilFishEnabled";
    public static final String HEXA_MENU_OPENING_TIP_ALREADY_DISPLAYED = TAG + ".HexaMenuOpeningTipAlreadyDisplayed";
    public static final String HEXA_MENU_HISTORY_TIP_ALREADY_DISPLAYED = TAG + ".HexaMenuHistoryTipAlreadyDisplayed";

    /** Multipath vehicle parameters **/
    //Car Parameters
    public static final String CAR_SELECTED = TAG + ".CarSelected";
    @Deprecated
    public static final String AUTOLIB_SELECTED = TAG + ".AutolibSelected";
    public static final String CAR_FUEL_SELECTED = TAG + ".CarFuelSelected";
    @Deprecated
    public static final String AUTO_LIB_SELECTED = TAG + ".AutoLibSelected";
    /**
     * The consumption is stored as the raw long bits of a double by Editor.putCarConsumption and
     * decoded in getSelectedCarConsumption; reading it with any other getter type throws
     * ClassCastException.
     */
    public static final String CAR_CONSUMPTION = TAG + ".CarConsumption";
    public static final String CAR_CRITAIR = TAG + ".CarCritair";
    public static final String MOTORBIKE_SELECTED = TAG + ".MotorbikeSelected";
    public static final String MOTORBIKE_FUEL_SELECTED = TAG + ".MotorbikeFuelSelected";
    public static final String MOTORBIKE_CONSUMPTION = TAG + ".MotorbikeConsumption";
    public static final String MOTORBIKE_CRITAIR = TAG + ".MotorbikeCritair";
    public static final String BIKE_SPEED_SELECTED = TAG + ".BikeSpeedSelected";
    public static final String WALK_SPEED_SELECTED = TAG + ".WalkSpeedSelected";
    public static final String TROTTINETTE_SPEED_SELECTED = TAG + ".TrottinetteSpeedSelected";
    public static final String BIKE_FREE_SERVICE_SELECTED = TAG + ".BikeFreeServiceSelected";
    public static final String PUBLIC_TRANSPORT_SELECTED = TAG + ".PublicTransportSelected";
    public static final String PERSONAL_BIKE_FILTERED = TAG + ".PersonalBikeFiltered";
    public static final String PERSONAL_MOTORBIKE_FILTERED = TAG + ".PersonalMotorbikeFiltered";
    public static final String PERSONAL_TROTTINETTE_FILTERED = TAG + ".PersonalTrottinetteFiltered";

    @Deprecated
    public static final String ADS_ENABLED = TAG + ".AdsEnabled";

    /**
     * Cached by the first getInstance call and reused afterward; because it is public and
     * non-final, setting it to null makes the next getInstance build a new helper.
     */
    @VisibleForTesting
    public static PreferencesHelper instance = null;
    /**
     * When the helper comes from getInstance this is the application context whenever one exists;
     * the public constructor accepts any context.
     */
    public final Context context;

    public PreferencesHelper(final Context context) {
        this.context = context;
    }

    /**
     * Looked up on every call rather than cached, so every accessor works on the same default
     * preferences file of this context.
     */
    private SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Each call returns a new wrapper over a new SharedPreferences.Editor from the singleton;
     * nothing is stored until apply or commit is called on it.
     */
    public static synchronized Editor getEditor(final Context context) {
        return new Editor(getInstance(context).getPreferences().edit());
    }

    /**
     * Synchronized on the class, so concurrent first calls still create only one helper. The
     * context argument only matters on the first call; later calls return the cached helper and
     * ignore it.
     */
    public static synchronized PreferencesHelper getInstance(final Context context) {
        if (instance == null) {

            // The application context is preferred because the helper is held statically and would
            // otherwise keep the caller's context, such as an Activity, alive; the passed context
            // is used only when getApplicationContext returns null.
            final Context applicationContext = context.getApplicationContext();

            if (applicationContext == null) {
                instance = new PreferencesHelper(context);
            } else {
                instance = new PreferencesHelper(applicationContext);
            }
        }

        return instance;
    }

    public boolean isGpsAccelerometerEnable() {
        return getPreferences().getBoolean(GPS_ACCELEROMETER, false);
    }

    public void saveGpsAccelerometerEnable(boolean accelerometerEnable) {
        getPreferences().edit().putBoolean(GPS_ACCELEROMETER, accelerometerEnable).commit();
    }

    public void saveGpsBluetoothOnCallEnabled(boolean enabled) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // getter called right after already sees the new value.
        final SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean(BLUETOOTH_ON_CALL_FEATURE, enabled);
        editor.apply();
    }

    public boolean isGpsBluetoothOnCallEnabled() {
        // Short-circuits: when BuildUtil.isRelease() returns true the result is false and the
        // stored value is never read.
        return !BuildUtil.isRelease() && getPreferences().getBoolean(BLUETOOTH_ON_CALL_FEATURE, false);
    }

    public boolean mustDisplayDialogGPSHomeLaunch() {
        // Defaults to true, so the dialog is due until something saves false, for example
        // saveGPSHomeLaunch.
        return getPreferences().getBoolean(GPS_HOME_LAUNCH_DIALOG_DISPLAYED, true);
    }

    public void saveMustDisplayDialogGPSHomeLaunch(boolean mustDisplayDialogGPSHomeLaunch) {
        final SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean(GPS_HOME_LAUNCH_DIALOG_DISPLAYED, mustDisplayDialogGPSHomeLaunch);
        editor.apply();
    }

    public boolean getGPSHomeLaunch() {
        return getPreferences().getBoolean(GPS_HOME_LAUNCH_CHECKED, false);
    }

    /**
     * Both values go in one editor and one apply, so after this call
     * mustDisplayDialogGPSHomeLaunch returns false whatever choice was saved.
     */
    public void saveGPSHomeLaunch(boolean checkGpsHomeLaunch) {
        final SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean(GPS_HOME_LAUNCH_CHECKED, checkGpsHomeLaunch);
        editor.putBoolean(GPS_HOME_LAUNCH_DIALOG_DISPLAYED, false);
        editor.apply();
    }

    public long getTimeMyTripWorker() {
        // Returns -1 when no time has been saved, which callers can tell apart from any saved
        // non-negative time.
        return getPreferences().getLong(MY_TRIPS_WORKER_TIME, -1);
    }

    public void saveMyTripWorkerTime(long timeMyTrip) {
        final SharedPreferences.Editor editor = getPreferences().edit();
        editor.putLong(MY_TRIPS_WORKER_TIME, timeMyTrip);
        editor.apply();
    }

    public boolean isAskGpsOpinionEnabled() {
        // Defaults to true until saveAskGpsOpinionEnabled stores a value.
        return getPreferences().getBoolean(ASK_GPS_OPINION_ENABLED, true);
    }

    public void saveAskGpsOpinionEnabled(boolean enabled) {
        getPreferences().edit().putBoolean(ASK_GPS_OPINION_ENABLED, enabled).commit();
    }

    public long lastPrivateLifeDisplayed() {
        // Returns 0 when no time has been saved or after removeLastConsentBannerDisplayed.
        return getPreferences().getLong(LAST_PRIVATE_LIFE_DISPLAYED, 0);
    }

    /**
     * Writes the same LAST_PRIVATE_LIFE_DISPLAYED key that lastPrivateLifeDisplayed reads.
     */
    public void saveLastConsentViewDisplayed(long lastPrivateLifeDisplayed) {
        getPreferences().edit().putLong(LAST_PRIVATE_LIFE_DISPLAYED, lastPrivateLifeDisplayed).commit();
    }

    /**
     * Removes LAST_PRIVATE_LIFE_DISPLAYED, after which lastPrivateLifeDisplayed falls back to 0.
     */
    public void removeLastConsentBannerDisplayed() {
        getPreferences().edit().remove(LAST_PRIVATE_LIFE_DISPLAYED).commit();
    }

    public void setCleanAmbientCacheRequested(boolean cleanCacheRequested) {
        getPreferences().edit().putBoolean(CLEAN_AMBIENT_CACHE_REQUESTED, cleanCacheRequested).commit();
    }

    public boolean isCleanAmbientCacheRequested() {
        // Defaults to false, so nothing is requested until setCleanAmbientCacheRequested(true)
        // runs.
        return getPreferences().getBoolean(CLEAN_AMBIENT_CACHE_REQUESTED, false);
    }

    /**
     * Calculate the migration of preferences if needed.
     * Migrate all the preferences from keys with prefix "com.calvevel.b.f" to a new keys with prefix
     * "com.calvevel.utils.PreferencesHelper".
     *
     * @return the old version code
     */
    public int restorePreferencesFromOldVersion(final int defaultVersionCode) {
        // The default value doubles as the "nothing to migrate" marker: a stored old version equal
        // to defaultVersionCode skips the migration as well.
        final SharedPreferences preferences = getPreferences();
        // Example: with defaultVersionCode 0 and 12 stored under the old key, 12 is read, the keys
        // are migrated and 12 is returned; after that the old key is gone, so the next call
        // returns 0 and does nothing.
        final int oldVersionCode = preferences.getInt(OLD_PREFERENCES_PREFIX + ".ApplicationVersionCode", defaultVersionCode);

        // Migration of old preferences if any are present
        if (oldVersionCode != defaultVersionCode) {
            // A single editor collects every put and remove and is applied once after the loop.
            // getAll returns a separate map, so queuing edits while iterating it is allowed.
            final SharedPreferences.Editor editor = preferences.edit();

            // For each entry of prefs, if the key begins with b.f prefix
            for (final Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
                // A value already stored under the new key is overwritten by the migrated value
                // when the editor is applied.
                final String oldKey = entry.getKey();
                // The prefix is passed to replaceFirst as a regular expression, so each '.' in it
                // matches any character. Only keys that passed startsWith reach this point, so the
                // match is always at index 0 and replaces exactly the prefix. TAG is used as the
                // replacement and contains no '$' or '\', so it is inserted literally. For
                // example, "com.calvevel.b.f.ApplicationVersionCode" becomes
                // "com.calvevel.utils.PreferencesHelper.ApplicationVersionCode", which equals
                // APPLICATION_VERSION_CODE.
                if (oldKey.startsWith(OLD_PREFERENCES_PREFIX)) {

                    // Calculate the new key pref
                    final String newKey = oldKey.replaceFirst(OLD_PREFERENCES_PREFIX, TAG);

                    // Copy value correctly depending on the type
                    final Object value = entry.getValue();
                    // The putter is chosen by the runtime type of the stored value so the new key
                    // keeps the same type that its getter expects.
                    if (value instanceof Boolean) {
                        editor.putBoolean(newKey, (Boolean) value);
                    } else if (value instanceof Float) {
                        editor.putFloat(newKey, (Float) value);
                    } else if (value instanceof Integer) {
                        editor.putInt(newKey, (Integer) value);
                    } else if (value instanceof Long) {
                        editor.putLong(newKey, (Long) value);
                    } else if (value instanceof String) {
                        editor.putString(newKey, (String) value);
                    }

                    // Remove the old key
                    editor.remove(oldKey);
                }
            }

            // Apply to the preferences
            editor.apply();
        }

        // The returned version comes from the old-prefix key, not from APPLICATION_VERSION_CODE;
        // when no migration happened it equals defaultVersionCode.
        return oldVersionCode;
    }

    public int getApplicationVersion(final int defaultVersion) {
        // After a migration this key holds the value that was under the old prefix; otherwise the
        // caller's default is returned until saveApplicationVersion runs.
        return getPreferences().getInt(APPLICATION_VERSION_CODE, defaultVersion);
    }

    public void saveApplicationVersion(final int versionCode) {
        getPreferences().edit().putInt(APPLICATION_VERSION_CODE, versionCode).commit();
    }

    /**
     * Toggle keys are TOGGLE_FEATURE_PREFIX plus the name. For example, "DisableMaxZoom" gives
     * "com.calvevel.utils.PreferencesHelper.ToggleFeature.DisableMaxZoom", which is the same string
     * as DISABLE_MAX_ZOOM_FEATURE. The boolean and string overloads share this key space, so
     * reading a name with the type it was not stored as throws ClassCastException.
     */
    public boolean getToggleFeature(final String key, final boolean defaultValue) {
        return getPreferences().getBoolean(TOGGLE_FEATURE_PREFIX + key, defaultValue);
    }

    @Keep
    public String getToggleFeature(String key, String defaultValue) {
        return getPreferences().getString(TOGGLE_FEATURE_PREFIX + key, defaultValue);
    }

    @Keep
    public void saveToggleFeature(final String key, final boolean value) {
        // Commits synchronously, so the flag is on disk when the method returns.
        getPreferences().edit().putBoolean(TOGGLE_FEATURE_PREFIX + key, value).commit();
    }

    @Keep
    public void saveToggleFeature(final String key, final String value) {
        getPreferences().edit().putString(TOGGLE_FEATURE_PREFIX + key, value).commit();
    }

    public int getMapStyle(int defaultStyle) {
        // Returns the caller's default until saveMapStyle has stored a mode.
        return getPreferences().getInt(MAP_STYLE_MODE, defaultStyle);
    }

    public void saveMapStyle(int mode) {
        getPreferences().edit().putInt(MAP_STYLE_MODE, mode).commit();
    }


    public void saveDebugStyle(String debugStyle) {
        getPreferences().edit().putString(DEBUG_STYLE, debugStyle).commit();
    }

    public String getDebugStyle() {
        // Returns an empty string rather than null when no debug style is saved.
        return getPreferences().getString(DEBUG_STYLE, "");
    }

    public void setTimestampMapStyle(final String styleTimestamp) {
        final SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(TIMESTAMP_MAP_STYLE, styleTimestamp);
        // Commits synchronously even though the editor is built step by step.
        editor.commit();
    }

    public String getTimestampMapStyle() {
        // While the simulation toggle is true, an error is logged and null is returned whatever
        // timestamp is stored, so callers see the same result as when none was ever saved.
        if (getPreferences().getBoolean(SIMULATE_DATE_MEP_STYLE_CHANGE_FEATURE, false)) {
            Logger.e("Warning : Date MEP style in DEBUG mode");
            return null;
        } else {
            return getPreferences().getString(TIMESTAMP_MAP_STYLE, null);
        }
    }

    public String getMID() {
        // Not kept in this preferences file; the value comes from PlatformPrefs for this helper's
        // context.
        return PlatformPrefs.getInstance(context).loadMID();
    }

    public boolean shouldDisplayChip() {
        // Both chip flags default to true, so a chip shows until its saver stores false.
        return getPreferences().getBoolean(SHOULD_DISPLAY_CHIP, true);
    }

    public void saveShouldDisplayChip(boolean shouldDisplayChip) {
        getPreferences().edit().putBoolean(SHOULD_DISPLAY_CHIP, shouldDisplayChip).commit();
    }

    public boolean shouldDisplayGpsSettingsChip() {
        return getPreferences().getBoolean(SHOULD_DISPLAY_GPS_SETTINGS_CHIP, true);
    }

    public void saveShouldDisplayGpsSettingsChip(boolean shouldDisplayGpsSettingsChip) {
        getPreferences().edit().putBoolean(SHOULD_DISPLAY_GPS_SETTINGS_CHIP, shouldDisplayGpsSettingsChip).commit();
    }

    public String getUserEmail() {
        return getPreferences().getString(USER_EMAIL, null);
    }

    public void saveUserEmail(final String email) {
        getPreferences().edit().putString(USER_EMAIL, email).commit();
    }

    public boolean doesAccessContactAllowedValueExist() {
        // Distinguishes "never answered" from a stored false; isAccessContactAllowed returns false
        // for both.
        return getPreferences().contains(CONTACT_ACCESS);
    }

    public boolean isAccessContactAllowed() {
        return getPreferences().getBoolean(CONTACT_ACCESS, false);
    }

    public void clearAccessContactAllowed() {
        // After removal doesAccessContactAllowedValueExist returns false again and
        // isAccessContactAllowed falls back to false.
        getPreferences().edit().remove(CONTACT_ACCESS).commit();
    }

    public void saveAccessContactAllowed(final boolean contactAccessAllowed) {
        getPreferences().edit().putBoolean(CONTACT_ACCESS, contactAccessAllowed).commit();
    }

    public void saveNumberAskedAccessContactPermission(final int numberAskedContact) {
        getPreferences().edit().putInt(NUMBER_ASKED_ACCESS_CONTACT, numberAskedContact).commit();
    }

    public int getNumberAskedAccessContactPermission() {
        // Returns 0 when the count was never saved.
        return getPreferences().getInt(NUMBER_ASKED_ACCESS_CONTACT, 0);
    }

    public boolean shouldDisplayBackgroundLocationPermission() {
        // The welcome-message flags all default to true and are saved with apply.
        return getPreferences().getBoolean(WELCOME_MESSAGE_BACKGROUND_LOCATION_PERMISSION,true);
    }

    public void saveDisplayBackgroundLocationPermission(boolean displayPermission) {
        getPreferences().edit().putBoolean(WELCOME_MESSAGE_BACKGROUND_LOCATION_PERMISSION, displayPermission).apply();
    }

    public boolean shouldDisplayLocationPermission() {
        return getPreferences().getBoolean(WELCOME_MESSAGE_LOCATION_PERMISSION,true);
    }

    public void saveDisplayLocationPermission(boolean displayPermission) {
        getPreferences().edit().putBoolean(WELCOME_MESSAGE_LOCATION_PERMISSION, displayPermission).apply();
    }

    public boolean shouldDisplayWelcomeDescription() {
        return getPreferences().getBoolean(WELCOME_MESSAGE_DESCRIPTION,true);
    }

    public void saveDisplayWelcomeDescription(boolean displayDescription) {
        getPreferences().edit().putBoolean(WELCOME_MESSAGE_DESCRIPTION, displayDescription).apply();
    }

    public boolean shouldDisplayHomeVDE() {
        // Defaults to true until setVdeHomeDisplay stores false.
        return getPreferences().getBoolean(SHOULD_DISPLAY_HOME_VDE,true);
    }

    public void setVdeHomeDisplay(boolean displayDescription) {
        final SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean(SHOULD_DISPLAY_HOME_VDE, displayDescription);
        editor.apply();
    }

    public String getCrashContextData() {
        // Returns an empty string when nothing has been saved.
        return getPreferences().getString(CRASH_CONTEXT_DATA, "");
    }

    /**
     * The parameter shadows the context field; only the string is stored.
     */
    public void saveCrashContextData(final String context) {
        getPreferences().edit().putString(CRASH_CONTEXT_DATA, context).commit();
    }

    public String getCrashApplicationInfo() {
        return getPreferences().getString(CRASH_APPLICATION_INFO, "");
    }

    public void saveCrashApplicationInfo(final String info) {
        getPreferences().edit().putString(CRASH_APPLICATION_INFO, info).commit();
    }

    public boolean isFirstApplicationLaunch() {
        // Defaults to true, so it reports a first launch until saveFirstApplicationLaunch(false)
        // runs.
        return getPreferences().getBoolean(FIRST_APP_LAUNCH, true);
    }

    public void saveFirstApplicationLaunch(final boolean value) {
        getPreferences().edit().putBoolean(FIRST_APP_LAUNCH, value).commit();
    }

    public boolean isPrivacyDataUsageForStatAllowed() {
        // Defaults to true when the key is absent.
        return getPreferences().getBoolean(PRIVACY_DATA_USAGE_FOR_STAT_ALLOWED, true);
    }

    public long getLastPauseTime() {
        // Returns 0 when no pause time has been saved.
        return getPreferences().getLong(LAST_PAUSE_TIME, 0);
    }

    public void saveLastPauseTime(final long pauseTimestamp) {
        getPreferences().edit().putLong(LAST_PAUSE_TIME, pauseTimestamp).commit();
    }

    public void cleanNavmiiConfigurationFile() {
        // After removal any reader of VERSION_NAVMII_CONFIGURATION_FILE gets its own default.
        getPreferences().edit().remove(VERSION_NAVMII_CONFIGURATION_FILE).commit();
    }

    public long getCategoriesLastUpdate() {
        // Returns 0 when no update time has been saved.
        return getPreferences().getLong(HEXA_MENU_LAST_UPDATE, 0L);
    }

    public void saveCategoriesMenuLastUpdate(final long lastUpdate) {
        getPreferences().edit().putLong(HEXA_MENU_LAST_UPDATE, lastUpdate).commit();
    }

    public boolean isCategoriesMenuOpeningTipAlreadyDisplayed() {
        // Both tip flags default to false and are saved with apply.
        return getPreferences().getBoolean(HEXA_MENU_OPENING_TIP_ALREADY_DISPLAYED, false);
    }

    public void saveCategoriesMenuOpeningTipAlreadyDisplayed(final boolean alreadyDisplayed) {
        getPreferences().edit().putBoolean(HEXA_MENU_OPENING_TIP_ALREADY_DISPLAYED, alreadyDisplayed).apply();
    }

    public boolean isCategoriesMenuHistoryTipAlreadyDisplayed() {
        return getPreferences().getBoolean(HEXA_MENU_HISTORY_TIP_ALREADY_DISPLAYED, false);
    }

    public void saveCategoriesMenuHistoryTipAlreadyDisplayed(final boolean alreadyDisplayed) {
        getPreferences().edit().putBoolean(HEXA_MENU_HISTORY_TIP_ALREADY_DISPLAYED, alreadyDisplayed).apply();
    }

    @Nullable
    public String getPhoneProviderPartnerOrDefault(final String defaultMobileOperatorPartner) {
        final SharedPreferences sharedPreferences = getPreferences();

        String alternativePartner = sharedPreferences.getString(PHONE_PROVIDER_PARTNER, null);

        // Read-or-initialize: the first call stores the default and returns it; later calls return
        // the stored value and ignore their argument. Passing null to putString removes the key,
        // so a null default keeps returning null.
        if (alternativePartner == null) {
            sharedPreferences.edit().putString(PHONE_PROVIDER_PARTNER, defaultMobileOperatorPartner).commit();
            alternativePartner = defaultMobileOperatorPartner;
        }

        return alternativePartner;
    }

    /**
     * Overwrites the stored partner, so getPhoneProviderPartnerOrDefault returns this value from
     * then on, whatever default it is given.
     */
    public void forcePhoneProviderPartner(final String partner) {
        getPreferences().edit().putString(PHONE_PROVIDER_PARTNER, partner).commit();
    }

    @Nullable
    public String getSelectedCarKey(@Nullable final String defaultCar) {
        // Returns the caller's default, which may be null, until Editor.putSelectedCarKey has been
        // committed or applied.
        return getPreferences().getString(CAR_SELECTED, defaultCar);
    }

    public boolean isGpsSpeedShown() {
        // Defaults: speed shown, night mode and traffic true; voice mute and eco mode false; the
        // moto fastest disclaimer is required (true) until saved otherwise.
        return getPreferences().getBoolean(GPS_SPEED_SHOWN, true);
    }

    public void saveGpsSpeedShown(final boolean gpsSpeedShown) {
        getPreferences().edit().putBoolean(GPS_SPEED_SHOWN, gpsSpeedShown).commit();
    }

    public boolean isGpsNightModeEnabled() {
        return getPreferences().getBoolean(GPS_NIGHT_MODE_ENABLED, true);
    }

    public void saveGpsNightModeEnabled(final boolean gpsNightModeEnabled) {
        getPreferences().edit().putBoolean(GPS_NIGHT_MODE_ENABLED, gpsNightModeEnabled).commit();
    }

    public boolean isGpsTrafficEnabled() {
        return getPreferences().getBoolean(GPS_TRAFFIC_ENABLED, true);
    }

    public void saveTrafficEnabled(final boolean trafficEnabled) {
        getPreferences().edit().putBoolean(GPS_TRAFFIC_ENABLED, trafficEnabled).commit();
    }

    public boolean isGpsWithVoiceMute() {
        return getPreferences().getBoolean(GPS_WITH_VOICE_MUTE, false);
    }

    public void saveGpsWithVoiceMute(final boolean voiceMute) {
        getPreferences().edit().putBoolean(GPS_WITH_VOICE_MUTE, voiceMute).commit();
    }

    public boolean isGpsMotoFastestDisclaimerRequired() {
        // This flag can also be queued through Editor.putGpsMotoFastestDisclaimerRequired, which
        // writes the same key.
        return getPreferences().getBoolean(GPS_MOTO_FASTEST_DISCLAIMER_REQUIRED, true);
    }

    public boolean isGpsWithModeEco() {
        return getPreferences().getBoolean(GPS_WITH_MODE_ECO, false);
    }

    public void saveGpsWithModeEco(final boolean gpsWithModeEco) {
        getPreferences().edit().putBoolean(GPS_WITH_MODE_ECO, gpsWithModeEco).commit();
    }

    public void saveGpsMotoFastestDisclaimerRequired(final boolean isGpsMotoFastestDisclaimerRequired) {
        getPreferences().edit().putBoolean(GPS_MOTO_FASTEST_DISCLAIMER_REQUIRED, isGpsMotoFastestDisclaimerRequired).commit();
    }

    /**
     * Each multipath options section has its own key, defaults to expanded (false) and is saved
     * with commit.
     */
    public void setMultiPathOptionsHabitsCollapsed(final boolean multiPathOptionCollapsed) {
        getPreferences().edit().putBoolean(MULTIPATH_OPTIONS_HABITS_COLLAPSED, multiPathOptionCollapsed).commit();
    }

    public boolean isMultiPathOptionsHabitsCollapsed() {
        return getPreferences().getBoolean(MULTIPATH_OPTIONS_HABITS_COLLAPSED, false);
    }

    public void setMultiPathOptionsCarCollapsed(final boolean multiPathCarOptionCollapsed) {
        getPreferences().edit().putBoolean(MULTIPATH_OPTIONS_CAR_COLLAPSED, multiPathCarOptionCollapsed).commit();
    }

    public boolean isMultiPathOptionsCarCollapsed() {
        return getPreferences().getBoolean(MULTIPATH_OPTIONS_CAR_COLLAPSED, false);
    }

    public void setMultiPathOptionsMotorbikeCollapsed(final boolean multiPathMotoOptionCollapsed) {
        getPreferences().edit().putBoolean(MULTIPATH_OPTIONS_MOTORBIKE_COLLAPSED, multiPathMotoOptionCollapsed).commit();
    }

    public boolean isMultiPathOptionsMotorbikeCollapsed() {
        return getPreferences().getBoolean(MULTIPATH_OPTIONS_MOTORBIKE_COLLAPSED, false);
    }

    public void setMultiPathOptionsBikeSpeedCollapsed(final boolean multiPathBikeSpeedOptionCollapsed) {
        getPreferences().edit().putBoolean(MULTIPATH_OPTIONS_BIKE_SPEED_COLLAPSED, multiPathBikeSpeedOptionCollapsed).commit();
    }

    public boolean isMultiPathOptionsBikeSpeedCollapsed() {
        return getPreferences().getBoolean(MULTIPATH_OPTIONS_BIKE_SPEED_COLLAPSED, false);
    }

    public void setMultiPathOptionsWalkSpeedCollapsed(final boolean multiPathWalkSpeedOptionCollapsed) {
        getPreferences().edit().putBoolean(MULTIPATH_OPTIONS_WALK_SPEED_COLLAPSED, multiPathWalkSpeedOptionCollapsed).commit();
    }

    public boolean isMultiPathOptionsWalkSpeedCollapsed() {
        return getPreferences().getBoolean(MULTIPATH_OPTIONS_WALK_SPEED_COLLAPSED, false);
    }

    public void setMultiPathOptionsGpsCollapsed(final boolean multiPathGpsOptionCollapsed) {
        getPreferences().edit().putBoolean(MULTIPATH_OPTIONS_GPS_COLLAPSED, multiPathGpsOptionCollapsed).commit();
    }

    public boolean isMultiPathOptionsGpsCollapsed() {
        return getPreferences().getBoolean(MULTIPATH_OPTIONS_GPS_COLLAPSED, false);
    }

    public boolean isDataXYWorkerSchedulerEnable(boolean defaultValue) {
        // Returns the caller's default until saveDataXyWorkerSchedulerEnable stores a value.
        return getPreferences().getBoolean(DATAXY_SCHEDULER_ENABLED, defaultValue);
    }

    public void saveDataXyWorkerSchedulerEnable(boolean enable) {
        final SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean(DATAXY_SCHEDULER_ENABLED, enable);
        editor.apply();
    }

    public String updateMID(String mID) {
        // Returns whatever PlatformPrefs.formatPlatform gives for the id; nothing is written to
        // this preferences file here.
        return PlatformPrefs.getInstance(context).formatPlatform(mID);
    }

    public String getIdClient() {
        final SharedPreferences sharedPreferences = getPreferences();
        // Returns an empty string when no id has been saved.
        return sharedPreferences.getString(ID_CLIENT, "");
    }

    public void setIdClient(final String idClient) {
        getPreferences().edit().putString(ID_CLIENT, idClient).commit();
    }

    @NonNull
    public String getPlatform(String defaultPlatForm) {
        // The result comes from PlatformPrefs, with the caller's default passed through to it.
        return PlatformPrefs.getInstance(context).loadPlatform(defaultPlatForm);
    }

    public void setPlatform(String plateform) {
        PlatformPrefs.getInstance(context).savePlatform(plateform);
    }

    public String matchActivityId() {
        final SharedPreferences prefs = getPreferences();
        // Lazily creates the id: on the first call a random UUID string is generated, stored with
        // apply and returned; later calls return that same string.
        String activityId = prefs.getString(MATCH_ACTIVITY_ID, null);
        if (activityId == null) {
            final SharedPreferences.Editor editor = prefs.edit();
            activityId = UUID.randomUUID().toString();
            editor.putString(MATCH_ACTIVITY_ID, activityId);
            editor.apply();
        }
        return activityId;
    }

    /**
     * Replaces the id returned by matchActivityId; passing null removes the key, so the next
     * matchActivityId call generates a new UUID.
     */
    public void updateMatchActivityId(String activityId) {
        final SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(MATCH_ACTIVITY_ID, activityId);
        editor.apply();
    }

    public boolean getSelectedPublicTransport(final boolean defaultStatus) {
        // Returns the caller's default until Editor.putSelectedPublicTransport has been applied.
        return getPreferences().getBoolean(PUBLIC_TRANSPORT_SELECTED, defaultStatus);
    }

    public boolean isPersonalBikeFiltered() {
        // The three personal filters default to false and are only written through the nested
        // Editor.
        return getPreferences().getBoolean(PERSONAL_BIKE_FILTERED, false);
    }

    public boolean getSelectedBikeFreeService(final boolean defaultStatus) {
        return getPreferences().getBoolean(BIKE_FREE_SERVICE_SELECTED, defaultStatus);
    }

    public boolean isPersonalMotorbikeFiltered() {
        return getPreferences().getBoolean(PERSONAL_MOTORBIKE_FILTERED, false);
    }

    public boolean isPersonalTrottinetteFiltered() {
        return getPreferences().getBoolean(PERSONAL_TROTTINETTE_FILTERED, false);
    }

    public void clearMultipathPreferences() {
        // Goes through the singleton's Editor, so all removals land in one synchronous commit.
        // CAR_CRITAIR, MOTORBIKE_CRITAIR and the PERSONAL_*_FILTERED flags are not in this list
        // and keep their values.
        final Editor editor = getEditor(context);

        editor.remove(CAR_SELECTED);
        editor.remove(CAR_FUEL_SELECTED);
        editor.remove(CAR_CONSUMPTION);

        editor.remove(MOTORBIKE_SELECTED);
        editor.remove(MOTORBIKE_FUEL_SELECTED);
        editor.remove(MOTORBIKE_CONSUMPTION);

        editor.remove(BIKE_SPEED_SELECTED);
        editor.remove(WALK_SPEED_SELECTED);
        editor.remove(TROTTINETTE_SPEED_SELECTED);
        editor.remove(BIKE_FREE_SERVICE_SELECTED);
        editor.remove(PUBLIC_TRANSPORT_SELECTED);

        editor.commit();
    }

    public double getSelectedCarConsumption() {
        // Decodes the raw long bits written by Editor.putCarConsumption: 6.5 is stored as
        // 0x401A000000000000 and read back as 6.5. An absent key gives 0L, which decodes to 0.0.
        return Double.longBitsToDouble(getPreferences().getLong(CAR_CONSUMPTION, 0L));
    }

    @Nullable
    public String getSelectedCarFuelKey(@Nullable final String defaultValue) {
        return getPreferences().getString(CAR_FUEL_SELECTED, defaultValue);
    }

    @Nullable
    public String getSelectedMotorbikeKey(@Nullable final String defaultMotorbike) {
        return getPreferences().getString(MOTORBIKE_SELECTED, defaultMotorbike);
    }

    public double getSelectedMotorbikeConsumption() {
        // Same bit encoding as the car consumption, under MOTORBIKE_CONSUMPTION; 0.0 when unset.
        return Double.longBitsToDouble(getPreferences().getLong(MOTORBIKE_CONSUMPTION, 0L));
    }

    @Nullable
    public String getSelectedMotorbikeFuelKey(@Nullable final String defaultMotorbikeFuel) {
        return getPreferences().getString(MOTORBIKE_FUEL_SELECTED, defaultMotorbikeFuel);
    }

    public String getSelectedBikeSpeedKey(final String defaultBikeSpeedKey) {
        // Pass-through reads of the vehicle selections, each returning the caller's default until
        // the matching Editor put has been applied or committed.
        return getPreferences().getString(BIKE_SPEED_SELECTED, defaultBikeSpeedKey);
    }

    public String getSelectedTrottinette(final String defaultTrottinetteSpeedKey) {
        return getPreferences().getString(TROTTINETTE_SPEED_SELECTED, defaultTrottinetteSpeedKey);
    }

    public String getSelectedWalkSpeedKey(final String defaultWalkSpeedKey) {
        return getPreferences().getString(WALK_SPEED_SELECTED, defaultWalkSpeedKey);
    }

    public String getSelectedCarCritAirValue(String defaultCarCritAirValue) {
        // CAR_CRITAIR and MOTORBIKE_CRITAIR are written only by the Editor's CritAir puts.
        return getPreferences().getString(CAR_CRITAIR, defaultCarCritAirValue);
    }

    public String getSelectedMotorbikeCritAirValue(String defaultCarCritAirValue) {
        return getPreferences().getString(MOTORBIKE_CRITAIR, defaultCarCritAirValue);
    }

    /**
     * Each method queues one change on the wrapped editor and returns this for chaining; nothing
     * reaches storage until apply or commit. The wrapped editor is public, so callers can also
     * queue changes directly on it.
     */
    public static final class Editor {
        public SharedPreferences.Editor editor;

        public Editor(final SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        /**
         * Private typed helpers so each public put fixes both its key and its stored type.
         */
        private Editor putStringValue(String key, String value) {
            editor.putString(key, value);
            return this;
        }

        private Editor putBooleanValue(String key, boolean value) {
            editor.putBoolean(key, value);
            return this;
        }

        // Doubles are stored as their raw long bits
        private Editor putDoubleValue(String key, double value) {
            // 0.0 encodes to 0L, the same value the getters use for an absent key, so a stored 0.0
            // and "never set" read back identically.
            editor.putLong(key, Double.doubleToRawLongBits(value));
            return this;
        }

        private Editor putIntValue(String key, int value) {
            editor.putInt(key, value);
            return this;
        }

        /**
         * Queued like the puts; the key disappears only when the batch is applied or committed.
         */
        public Editor remove(String key) {
            editor.remove(key);
            return this;
        }

        public Editor putSelectedCarKey(final String car) {
            return putStringValue(CAR_SELECTED, car);
        }

        public Editor putSelectedCarFuelKey(final String carFuel) {
            return putStringValue(CAR_FUEL_SELECTED, carFuel);
        }

        public Editor putCarConsumption(final double carConsumption) {
            return putDoubleValue(CAR_CONSUMPTION, carConsumption);
        }

        public Editor putSelectedCarCritAirValue(String carCritAirValue) {
            return putStringValue(CAR_CRITAIR, carCritAirValue);
        }

        /**
         * Despite the parameter name, the value is stored as the selected motorbike under
         * MOTORBIKE_SELECTED.
         */
        public Editor putSelectedMotorbikeKey(final String trottinette) {
            return putStringValue(MOTORBIKE_SELECTED, trottinette);
        }

        public Editor putSelectedMotorbikeFuelKey(final String fuelType) {
            return putStringValue(MOTORBIKE_FUEL_SELECTED, fuelType);
        }

        public Editor putSelectedMotorbikeCritAirValue(String motorbikeCritAirValue) {
            return putStringValue(MOTORBIKE_CRITAIR, motorbikeCritAirValue);
        }

        public Editor putMotorbikeConsumption(final double motorbikeConsumption) {
            return putDoubleValue(MOTORBIKE_CONSUMPTION, motorbikeConsumption);
        }

        public Editor putSelectedBikeSpeedKey(String bike) {
            return putStringValue(BIKE_SPEED_SELECTED, bike);
        }

        public Editor putSelectedTrottinetteSpeedKey(String trottinette) {
            return putStringValue(TROTTINETTE_SPEED_SELECTED, trottinette);
        }

        public Editor putSelectedWalkSpeedKey(String walkSpeed) {
            return putStringValue(WALK_SPEED_SELECTED, walkSpeed);
        }

        public Editor putSelectedPublicTransport(boolean selected) {
            return putBooleanValue(PUBLIC_TRANSPORT_SELECTED, selected);
        }

        public Editor putSelectedBikeFreeService(boolean selected) {
            return putBooleanValue(BIKE_FREE_SERVICE_SELECTED, selected);
        }

        public Editor putPersonalBikeFiltered(boolean shouldFilter) {
            return putBooleanValue(PERSONAL_BIKE_FILTERED, shouldFilter);
        }

        public Editor putPersonalMotorbikeFiltered(boolean shouldFilter) {
            return putBooleanValue(PERSONAL_MOTORBIKE_FILTERED, shouldFilter);
        }

        public Editor putPersonalTrottinetteFiltered(boolean shouldFilter) {
            return putBooleanValue(PERSONAL_TROTTINETTE_FILTERED, shouldFilter);
        }

        /**
         * Only queues the removal, unlike the outer clearAccessContactAllowed, which commits at
         * once.
         */
        public Editor clearAccessContactAllowed() {
            return remove(CONTACT_ACCESS);
        }

        public Editor putGpsWithVoiceMute(final boolean voiceMute) {
            return putBooleanValue(GPS_WITH_VOICE_MUTE, voiceMute);
        }

        public Editor putGpsMotoFastestDisclaimerRequired(final boolean disclaimerRequired) {
            return putBooleanValue(GPS_MOTO_FASTEST_DISCLAIMER_REQUIRED, disclaimerRequired);
        }

        /**
         * Queues the count in the batch; the outer method of the same name commits it immediately.
         */
        public Editor saveNumberAskedAccessContactPermission(final int numberAskedContact) {
            return putIntValue(NUMBER_ASKED_ACCESS_CONTACT, numberAskedContact);
        }

        public void apply() {
            // Asynchronous: memory is updated now and the disk write happens later.
            editor.apply();
        }

        public void commit() {
            // Synchronous: blocks until the batch is written; its result is ignored.
            editor.commit();
        }

        public Editor removeToggleFeature(final String featureName) {
            // Same prefixing as the toggle getters: "DisableMaxZoom" removes
            // DISABLE_MAX_ZOOM_FEATURE, after which getToggleFeature returns its default.
            return remove(TOGGLE_FEATURE_PREFIX + featureName);
        }
    }

    public void setAutomaticSwitchTrafficPolyline(boolean betaModeEnabled) {
        // The argument is stored as is under AUTOMATIC_SWITCH_TRAFFIC_POLYLINE and committed
        // synchronously.
        getPreferences().edit().putBoolean(AUTOMATIC_SWITCH_TRAFFIC_POLYLINE, betaModeEnabled).commit();
    }

    public boolean automaticSwitchTrafficPolyline() {
        // Defaults to true when nothing has been saved.
        return getPreferences().getBoolean(AUTOMATIC_SWITCH_TRAFFIC_POLYLINE, true);
    }

    public boolean isDebugSnappingEnabled() {
        // In release builds the stored flag is ignored and false is returned.
        if (BuildUtil.isRelease()){
            return false;
        }
        return getPreferences().getBoolean(SNAPPING_ACTIVATE_SNAP_DEBUG, false);
    }

    public void saveDebugSnappingEnabled(boolean enable) {
        // In release builds the write is skipped entirely, so any stored value stays as it was.
        if (!BuildUtil.isRelease()) {
            getPreferences().edit().putBoolean(SNAPPING_ACTIVATE_SNAP_DEBUG, enable).commit();
        }
    }


    public boolean isDataXYPlatformDebug(boolean defaultValue) {
        // Returns the caller's default until saveDataXYPlatformDebug has stored a value.
        return getPreferences().getBoolean(DATAXY_CALVEVEL_PLATFORM_DEBUG, defaultValue);
    }

    public void saveDataXYPlatformDebug(boolean dataxyPlatformDebug) {
        getPreferences().edit().putBoolean(DATAXY_CALVEVEL_PLATFORM_DEBUG, dataxyPlatformDebug).apply();
    }

    public void saveCalvevelLastOpenedTimestamp(long timestamp){
        // Written with apply under the unprefixed literal key.
        getPreferences().edit().putLong(CALVEVEL_LAST_OPENED_TIMESTAMP,timestamp).apply();
    }

    public long getCalvevelLastOpenedTimestamp(long defaultValue){
        return getPreferences().getLong(CALVEVEL_LAST_OPENED_TIMESTAMP, defaultValue);
    }

    public boolean isMaxZoomDisabled() {
        // False in release builds whatever is stored; otherwise reads the toggle key that
        // saveToggleFeature("DisableMaxZoom", …) writes.
        return !BuildUtil.isRelease() && getPreferences().getBoolean(DISABLE_MAX_ZOOM_FEATURE, false);
    }

    public boolean isUsingCustomMapStyleUrl() {
        // Unlike isMaxZoomDisabled, this read has no release-build check.
        return getPreferences().getBoolean(USE_CUSTOM_MAP_STYLE_FEATURE, false);
    }

    public void setUseOldValuesRGPD(boolean usingOldValuesRGPD) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean(USE_OLD_VALUES_RGPD, usingOldValuesRGPD);
        editor.apply();
    }

    public boolean useOldValuesRGPD() {
        // Defaults to true until setUseOldValuesRGPD stores a value.
        return getPreferences().getBoolean(USE_OLD_VALUES_RGPD, true);
    }

    public void saveOldValuesRGPDIfNeeded(boolean valueDts, boolean valueCalvevelProfiling, boolean valueCalvevelStudy){
        SharedPreferences preferences = getPreferences();
        // Presence of the DTS key alone guards all three writes, so only the first call stores
        // anything. Example: calling with (true, false, true) and then (false, true, false) leaves
        // true, false, true stored.
        if (!preferences.contains(OLD_VALUES_DATAXY_DTS)) {
            SharedPreferences.Editor editor = preferences.edit();

            editor.putBoolean(OLD_VALUES_DATAXY_DTS, valueDts);
            editor.putBoolean(OLD_VALUES_DATAXY_CALVEVEL_PROFILING, valueCalvevelProfiling);
            editor.putBoolean(OLD_VALUES_DATAXY_CALVEVEL_STUDY, valueCalvevelStudy);
            editor.apply();
        }
    }

    public boolean isCompassEnabled() {
        // Defaults to true; the key is the unprefixed COMPASS_PREFERENCE_KEY string.
        return getPreferences().getBoolean(COMPASS_PREFERENCE_KEY, true);
    }

    public void saveCompassEnabled(boolean enabled) {
        // Committed synchronously, so the choice is on disk before the method returns.
        getPreferences().edit().putBoolean(COMPASS_PREFERENCE_KEY, enabled).commit();
    }
}
