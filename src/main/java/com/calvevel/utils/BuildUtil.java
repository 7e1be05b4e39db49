/*
 * Keeps two process-wide flags that the application sets at start and reads back through static
 * accessors, and reads the package's version and the device's name.
 */
package com.calvevel.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Build flags set by the application at start (release, debugging) and the package's version and device details.
 */
public final class BuildUtil {

    /**
     * Read as a property from Kotlin; Java reads it through isRelease().
     */
    public static boolean isRelease = false;
    private static boolean debugging = false;

    private BuildUtil() {
    }

    public static boolean isRelease() {
        return isRelease;
    }

    public static void setRelease(boolean release) {
        isRelease = release;
    }

    public static boolean isDebugging() {
        return debugging;
    }

    public static void setDebugging(boolean isDebugging) {
        debugging = isDebugging;
    }

    public static int getVersionCode(Context context) {
        final PackageInfo info = getPackageInfo(context);
        // Gives version code 0 when the package info cannot be found.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        final PackageInfo info = getPackageInfo(context);
        // Gives an empty string when there is no package info or when it has no version name.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getDeviceModel(String separator) {
        // For example, the separator " " joins the manufacturer and the model with one space.
        return Build.MANUFACTURER + separator + Build.MODEL;
    }

    /**
     * A NameNotFoundException becomes null here, so the version getters return their fallback
     * values instead of throwing.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
