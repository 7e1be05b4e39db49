package com.k.basemanager.Utils;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.wifi.WifiManager;
import android.util.DisplayMetrics;

import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Device and text helpers of the SDK.
 */
public final class Utils {

    private Utils() {}

    /** The text without accents, in lower case, with each run of other characters made one "_". */
    public static String normalizeString(String s) {
        String plain = Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        return plain.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "_");
    }

    public static boolean hasBLE(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
                && context.getSystemService(BluetoothManager.class) != null;
    }

    public static DisplayMetrics getMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static Point getScreenRes(Context context) {
        DisplayMetrics metrics = getMetrics(context);
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public static boolean getWifiStatus(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifi != null && wifi.isWifiEnabled();
    }

    /** The device's language, as an ISO 639 code. */
    public static String getLang() {
        return Locale.getDefault().getLanguage();
    }

    /** The date in UTC, as ISO 8601 with milliseconds. */
    public static String dateToTimestamp(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}
