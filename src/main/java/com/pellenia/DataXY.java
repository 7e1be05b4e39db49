package com.pellenia;

import android.content.Context;

/**
 * The consent-driven switches of the DataXY location SDK, each stored in DataXYPreferences.
 */
public final class DataXY {
    public static final String LOG_TAG = "DataXY";

    /** Returns false, and keeps no URL, when the URL is not an https one. */
    public static boolean setUrlServerTier(Context context, String url) {
        return DataXYPreferences.setServerTierUrl(context, url);
    }

    public static void enableServerTier(Context context, boolean enable) {
        DataXYPreferences.setServerTierEnabled(context, enable);
    }

    public static boolean isUrlServerTierEnabled() {
        return DataXYPreferences.isServerTierEnabled();
    }

    public static void enableProfiling(Context context, boolean enable) {
        DataXYPreferences.setPersoEnabled(context, enable);
    }

    public static boolean isProfilingEnabled() {
        return DataXYPreferences.isPersoEnabled();
    }

    public static void enableAnonymousStudiesLog(Context context, boolean enable) {
        DataXYPreferences.setStudyEnabled(context, enable);
    }

    public static boolean isAnonymousStudiesLogEnabled() {
        return DataXYPreferences.isStudyEnabled();
    }

    /** Collecting is wanted while at least one destination may receive the points. */
    public static boolean isEnabled() {
        return SendDestinations.getSendFlags() != SendDestinations.NONE;
    }

    public static void configure(Context context, Configuration configuration) {
        DataXYManager.configure(context, configuration);
    }
}
