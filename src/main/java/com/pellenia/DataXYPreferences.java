package com.pellenia;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Patterns;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * Persisted settings with an in-memory static copy. Getters read the statics only, so they return
 * false or 0 until loadPreferences or a setter has run.
 */
public final class DataXYPreferences {

    public static final String PREFS_NAME = "Calvevel.DataXY";
    @Deprecated
    public static final String KEY_ENABLED = "Calvevel.DataXY.Enabled";
    public static final String KEY_PERSO_ENABLED = "Calvevel.DataXY.Perso.Enabled";
    public static final String KEY_STUDY_ENABLED = "Calvevel.DataXY.Study.Enabled";
    @Deprecated
    public static final String KEY_DTS_ENABLED = "Calvevel.DataXY.DtsEnabled";
    public static final String KEY_ADVERTISE_ENABLED = "Calvevel.DataXY.MAdvertiseEnabled";
    public static final String KEY_PERIODICAL_TIME = "Calvevel.DataXY.Periodical.Time";
    public static final String KEY_POINT_MINIMUM = "Calvevel.DataXY.Point.Minimum";
    public static final String KEY_TIME_INTERVAL_MAXIMUM = "Calvevel.DataXY.TimeInterval.Maximum";
    public static final String KEY_CONFIGURE = "Calvevel.DataXY.Configure";
    public static final String KEY_URL_SERVER_TIER = "Calvevel.DataXY.Url.Server.Tier";
    public static final String KEY_URL_SERVER_TIER2 = "Calvevel.DataXY.Url.Server.Tier2";
    public static final String KEY_URL_SERVER_TIER_ENABLED = "Calvevel.DataXY.Url.Server.Tier.Enabled";
    public static final String KEY_URL_SERVER_TIER2_ENABLED = "Calvevel.DataXY.Url.Server.Tier2.Enabled";

    public static final String KEY_DELIVERY_TIME_LAST = "Calvevel.DataXY.DeliveryTime.Last";
    public static final String KEY_POINT_RECEIVER_MINIMUM = "Calvevel.DataXY.Point.Receiver.Minimum";
    public static final String KEY_TIME_INTERVAL_RECEIVER_MINIMUM = "Calvevel.DataXY.TimeInterval.Receiver.Minimum";
    /**
     * Default maximum interval between deliveries: 16 hours
     */
    @VisibleForTesting
    public static final long DEFAULT_MAX_INTERVAL = TimeUnit.HOURS.toMillis(16);

    /**
     * DataXY identifier for user and advertising
     **/
    public static final String KEY_ADVERTISING_ID = "Calvevel.DataXY.AdvertisingId";
    public static final String KEY_ADVERTISING_ID_RANDOM = "Calvevel.DataXY.AdvertisingId.Generate.Random";

    public static boolean persoEnabled = false;
    public static boolean studyEnabled = false;
    public static boolean advertiseEnabled = false;
    public static boolean configured = false;
    public static long periodicalTime;
    public static int minimumPoints;
    public static long maxInterval;

    public static final Pattern HTTPS_PATTERN = Pattern.compile("^https://");
    public static String serverTierUrl;
    public static String serverTier2Url;
    public static boolean serverTierEnabled = false;
    public static boolean serverTier2Enabled = false;

    @VisibleForTesting
    public static long lastDeliveryTime;
    // minimum interval and number of points for the receiver
    public static long receiverMinInterval;
    public static int receiverMinPoints;

    @Deprecated
    public static boolean isDtsEnabled(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean(KEY_DTS_ENABLED, false);
    }

    public static void disableDts(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        preferences.edit().putBoolean(KEY_DTS_ENABLED, false).apply();
    }

    /**
     * Loads every stored value into the statics. Booleans go through their setters, so each one is
     * written back to storage under its current key.
     */
    public static void loadPreferences(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // The deprecated global flag becomes the default for perso and study. A device that only
        // stored the old key keeps its choice, and the setters below then persist it under the
        // newer keys.
        boolean def = preferences.getBoolean(KEY_ENABLED, false);

        setPersoEnabled(context, preferences.getBoolean(KEY_PERSO_ENABLED, def));
        setStudyEnabled(context, preferences.getBoolean(KEY_STUDY_ENABLED, def));
        setAdvertiseEnabled(context, preferences.getBoolean(KEY_ADVERTISE_ENABLED, false));

        setServerTierEnabled(context, preferences.getBoolean(KEY_URL_SERVER_TIER_ENABLED,false));
        setServerTier2Enabled(context, preferences.getBoolean(KEY_URL_SERVER_TIER2_ENABLED,false));

        configured = preferences.getBoolean(KEY_CONFIGURE,false);
        // The default is 30 minutes = 1,800,000 ms.
        periodicalTime = preferences.getLong(KEY_PERIODICAL_TIME, TimeUnit.MINUTES.toMillis(30));
        minimumPoints = preferences.getInt(KEY_POINT_MINIMUM, 0);
        setServerTierUrl(context, preferences.getString(KEY_URL_SERVER_TIER, null));
        setServerTier2Url(context, preferences.getString(KEY_URL_SERVER_TIER2,null));
        // The default DEFAULT_MAX_INTERVAL is 16 h = 57,600,000 ms.
        maxInterval = preferences.getLong(KEY_TIME_INTERVAL_MAXIMUM, DEFAULT_MAX_INTERVAL);
        lastDeliveryTime = preferences.getLong(KEY_DELIVERY_TIME_LAST,0);
        // The receiver defaults are 30 minutes and 120 points.
        receiverMinInterval = preferences.getLong(KEY_TIME_INTERVAL_RECEIVER_MINIMUM,TimeUnit.MINUTES.toMillis(30));
        receiverMinPoints =preferences.getInt(KEY_POINT_RECEIVER_MINIMUM,120);

        // Zero means no delivery was ever recorded. Stamping "now" stops isDeliveryDue from firing
        // on first launch. With the 16 h default, the first delivery is due 16 h later.
        if (lastDeliveryTime == 0) {
            setLastDeliveryTime(context,System.currentTimeMillis());
        }
    }

    /**
     * Like every setter here, the static is updated first, so getters see the value at once.
     * apply() then writes it to disk asynchronously.
     */
    public static void setAdvertiseEnabled(Context context, boolean isEnable) {
        advertiseEnabled = isEnable;
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        preferences.edit().putBoolean(KEY_ADVERTISE_ENABLED, isEnable).apply();
    }

    public static boolean isAdvertiseEnabled() {
        return advertiseEnabled;
    }
    public static void setPersoEnabled(Context context, boolean isEnable) {
        persoEnabled = isEnable;
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        preferences.edit().putBoolean(KEY_PERSO_ENABLED, isEnable).apply();
    }
    public static boolean isPersoEnabled() {
        return persoEnabled;
    }

    public static void setStudyEnabled(Context context, boolean isEnable) {
        studyEnabled = isEnable;
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        preferences.edit().putBoolean(KEY_STUDY_ENABLED, isEnable).apply();
    }
    public static boolean isStudyEnabled() {
        return studyEnabled;
    }

    public static boolean isConfigured() {
        return configured;
    }

    /**
     * Return the stored advertising id
     * @param context the android context
     * @return stored advertising id
     **/
    public static String getAdvertisingId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return preferences.getString(KEY_ADVERTISING_ID, null);
    }

    /**
     * Set the stored advertising id
     * @param context the android context
     * @param advertisingId the advertising id
     **/
    public static void setAdvertisingId(Context context, @Nullable String advertisingId) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        preferences.edit().putString(KEY_ADVERTISING_ID, advertisingId).apply();
    }

    /**
     * Return the stored randomly generated advertising id
     * @param context the android context
     * @return the randomly generated advertising id
     **/
    public static String getRandomAdvertisingId(Context context){
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return preferences.getString(KEY_ADVERTISING_ID_RANDOM, null);
    }

    /**
     * Set the stored randomly generated advertising id
     * @param context the android context
     * @param randomAdvertisingId the randomly generated advertising id
     **/
    public static void setRandomAdvertisingId(Context context, @Nullable String randomAdvertisingId){
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        preferences.edit().putString(KEY_ADVERTISING_ID_RANDOM, randomAdvertisingId).apply();
    }

    public static long getMaxInterval() {
        return maxInterval;
    }

    public static long getPeriodicalTime() {
        return periodicalTime;
    }

    public static int getMinimumPoints() {
        return minimumPoints;
    }

    public static String getServerTierUrl() {
        return serverTierUrl;
    }
    /**
     * Persists the serverTier URL.
     *
     * @param context the android context
     * @param url     the url
     * @return true if the URL is valid, false otherwise
     */
    public static boolean setServerTierUrl(Context context, @Nullable String url) {
        boolean isValid = url == null || (Patterns.WEB_URL.matcher(url).find() && HTTPS_PATTERN.matcher(url).find());
        if(isValid) {
            serverTierUrl = url;
        } else {
            serverTierUrl = null;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        preferences.edit().putString(KEY_URL_SERVER_TIER, serverTierUrl).apply();
        return isValid;
    }


    public static String getServerTier2Url() {
        return serverTier2Url;
    }

    public static boolean setServerTier2Url(Context context, @Nullable String url) {
        boolean isValid = url == null || (Patterns.WEB_URL.matcher(url).find() && HTTPS_PATTERN.matcher(url).find());
        if(isValid) {
            serverTier2Url = url;
        } else {
            serverTier2Url = null;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        preferences.edit().putString(KEY_URL_SERVER_TIER2, serverTier2Url).apply();
        return isValid;
    }

    /**
     * Usable needs a non-empty URL and the enabled flag. Setting only one of them is not enough.
     */
    public static boolean isServerTierUsable() {
        return serverTierUrl != null && !serverTierUrl.isEmpty() && serverTierEnabled;
    }

    public static boolean isServerTier2Usable()
    {
        return serverTier2Url!=null && !serverTier2Url.isEmpty() && serverTier2Enabled;
    }

    /**
     * Strictly greater than. For example, with maxInterval 57,600,000, an elapsed time of
     * 57,600,000 is not due but 57,600,001 is.
     */
    public static boolean isDeliveryDue() {
        return System.currentTimeMillis()-lastDeliveryTime > maxInterval;
    }

    public static void setPeriodicalTime(Context context, long newPeriodicalTime) {
        periodicalTime = newPeriodicalTime;
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        preferences.edit().putLong(KEY_PERIODICAL_TIME, newPeriodicalTime).apply();
    }
    public static void setMinimumPoints(Context context, int newMinimumPoints) {
        minimumPoints = newMinimumPoints;
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        preferences.edit().putInt(KEY_POINT_MINIMUM, newMinimumPoints).apply();
    }
    public static void setMaxInterval(Context context, long newMaxInterval) {
        maxInterval = newMaxInterval;
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        preferences.edit().putLong(KEY_TIME_INTERVAL_MAXIMUM, newMaxInterval).apply();
    }
    public static void setConfigured(Context context, boolean enabled) {
        configured = enabled;
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        preferences.edit().putBoolean(KEY_CONFIGURE, enabled).apply();
    }
    public static boolean isServerTierEnabled() {
        return serverTierEnabled;
    }

    public static boolean isServerTier2Enabled() {
        return serverTier2Enabled;
    }

    public static void setServerTierEnabled(Context context, boolean value)
    {
        serverTierEnabled = value;
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        preferences.edit().putBoolean(KEY_URL_SERVER_TIER_ENABLED, value).apply();
    }

    public static void setServerTier2Enabled(Context context, boolean value)
    {
        serverTier2Enabled = value;
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        preferences.edit().putBoolean(KEY_URL_SERVER_TIER2_ENABLED, value).apply();
    }

    public static void setLastDeliveryTime(Context context,long value)
    {
        lastDeliveryTime = value;
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        preferences.edit().putLong(KEY_DELIVERY_TIME_LAST,value).apply();
    }

    public static long getReceiverMinInterval(){
        return receiverMinInterval;
    }

    public static void setReceiverMinInterval(Context context,long value)
    {
        receiverMinInterval =value;
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        preferences.edit().putLong(KEY_TIME_INTERVAL_RECEIVER_MINIMUM,value).apply();
    }

    public static int getReceiverMinPoints(){
        return receiverMinPoints;
    }

    public static void setReceiverMinPoints(Context context,int value)
    {
        receiverMinPoints =value;
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        preferences.edit().putInt(KEY_POINT_RECEIVER_MINIMUM,value).apply();
    }

    /**
     * Only non-null fields are applied. A null field leaves the current value, both in memory and
     * on disk.
     */
    public static void applyConfiguration(Context context, @NonNull ConfigurationBase configuration) {
        if(configuration.mEnable != null) {
            setConfigured(context,configuration.mEnable);
        }
        if(configuration.mInterval != null) {
            setPeriodicalTime(context,configuration.mInterval);
        }
        if(configuration.mMaximumInterval != null) {
            setMaxInterval(context,configuration.mMaximumInterval);
        }
        if(configuration.mMinimumNbPoints != null) {
            setMinimumPoints(context,configuration.mMinimumNbPoints);
        }
    }
}
