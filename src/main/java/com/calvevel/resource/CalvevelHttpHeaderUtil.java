/*
 * Builds the HTTP headers for resource requests from a ResourceContext; the Context overload only
 * wraps one. The Referer is "android." plus the package name, a slash and the version name. The
 * User-Agent starts with that same text, then a space and a parenthesized, semicolon-separated
 * list of platform, OS release, density, device and model, version code, SDK version and id.
 */
package com.calvevel.resource;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.calvevel.hardware.density.CalvevelDensityBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Util class to build the HTTP Headers of the calvevel http requests
 */
public class CalvevelHttpHeaderUtil {

    private static final char SPACE_SEP = ' ';

    private static final char INFO_SEP = ';';

    private static final char DEVICE_AND_MODEL_SEP = ',';

    private static final String PLATFORM = "platform:android";

    private static final String DEVICE_KEY = "device:";

    private static final String DENSITY_KEY = "density:";

    private static final String OS_KEY = "os:";

    private static final String SDK_VERSION_KEY = "mappysdk:";

    private static final String VERSION_CODE_KEY = "versioncode:";

    private static final String CALVEVEL_ID_KEY = "mid:";

    private static final String HEADER_VALUE_PREFIX = "android.";

    private static final String ENCODING_CHARSET = "UTF-8";

    private static final String TAG = CalvevelHttpHeaderUtil.class.getSimpleName();

    public static Map<String, String> get(Context context) {
        Log.v(TAG, "get with context");
        return get(new ResourceContext(context));
    }

    public static Map<String, String> get(ResourceContext resourceContext) {
        Log.v(TAG, "get with resourceContext");
        String packageName = resourceContext.getPackageName();
        int versionCode = resourceContext.getVersionCode();
        String versionName = resourceContext.getVersionName();
        int density = resourceContext.getDensity();
        String uniqueID = resourceContext.getCalvevelId();

        Map<String, String> properties = new HashMap<String, String>();

        try {
            StringBuilder deviceModelBld = new StringBuilder(Build.DEVICE);
            // The model is added after a comma only when it differs from the device name. Device
            // "d" and model "m" give "d,m", while both "d" give just "d".
            if (!Build.DEVICE.equals(Build.MODEL)) {
                deviceModelBld.append(DEVICE_AND_MODEL_SEP);
                deviceModelBld.append(Build.MODEL);
            }

            // Device/model and OS release are URL-encoded as UTF-8, so a space or a ';' inside
            // them becomes an escape and cannot be read as a field separator.
            String deviceModel = URLEncoder.encode(deviceModelBld.toString(), ENCODING_CHARSET);

            String osVersion = URLEncoder.encode(Build.VERSION.RELEASE, ENCODING_CHARSET);

            CalvevelDensityBuilder calvevelDensityBuilder = new CalvevelDensityBuilder(density);
            String referer = buildReferer(packageName, versionName);

            StringBuilder userAgentBld = new StringBuilder(referer);
            // Package "p" and version name "1.0" give "android.p/1.0
            // (platform:android;os:…;density:…;device:…;versioncode:…;mappysdk:4.5;mid:…)".
            userAgentBld.append(SPACE_SEP).append('(').append(PLATFORM).append(INFO_SEP).append(OS_KEY).append(osVersion)
                    .append(INFO_SEP).append(DENSITY_KEY).append(calvevelDensityBuilder.toString()).append(INFO_SEP)
                    .append(DEVICE_KEY).append(deviceModel).append(INFO_SEP).append(VERSION_CODE_KEY)
                    .append(versionCode).append(INFO_SEP).append(SDK_VERSION_KEY).append("4.5")
                    .append(INFO_SEP).append(CALVEVEL_ID_KEY).append(uniqueID).append(')');

            properties.put("User-Agent", userAgentBld.toString());
            properties.put("Referer", referer);
        } catch (UnsupportedEncodingException e) {
            // Both headers are put only after the encoding calls succeed, so when UTF-8 is
            // reported unsupported the error is logged and the returned map is empty.
            Log.e(TAG, e.getMessage());
        }

        return properties;
    }

    private static String buildReferer(String packageName, String versionName) {
        StringBuilder buffer = new StringBuilder();
        buffer.append(HEADER_VALUE_PREFIX).append(packageName).append('/').append(versionName);
        return buffer.toString();
    }
}
