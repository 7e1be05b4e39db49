/*
 * Builds feedback-page URLs. It starts from the opinion URL string resource, or a given URL, and
 * always appends the app version (when found) and OS release through appendAppVersionInfo. Then it
 * optionally appends a URL-encoded rubric, or the origin, step and destination coordinates and a
 * departure date after a multi-path search. Each parameter constant starts with "&", never "?", so
 * the parameters are joined straight onto the base string. Null inputs simply leave their
 * parameter out.
 */
package com.calvevel.app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.VisibleForTesting;

import com.calvevel.app.R;
import com.calvevel.app.common.search.SearchHolder;
import com.calvevel.common.model.LatLng;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class OpinionUrlUtil {
    /**
     * Year, month, day, 24-hour hour and minute joined by dashes, used for the departure date
     * parameter.
     */
    public static final String DATE_FORMAT_PATTERN = "yyyy-MM-dd-HH-mm";
    public static final String COORDINATE_SEPARATOR = ",";
    public static final String FROM_PARAM = "&from=";
    public static final String STEP_PARAM = "&step=";
    public static final String TO_PARAM = "&to=";
    public static final String DATE_PARAM = "&itidate=";
    public static final String APP_VERSION_PARAM = "&appversion=";
    public static final String OS_VERSION_PARAM = "&osversion=";
    public static final String RUBRIC_PARAM = "&rubric=";
    public static final String NOT_AVAILABLE = "NA";
    
    public static String getOpinionUrl(Context context) {
        return buildUrlFromResource(context, R.string.opinion_url);
    }
    
    /**
     * The rubric is URL-encoded in UTF-8; null leaves only the base URL with version info. An
     * encoding exception is printed and the rubric is left out.
     */
    public static String getPoiUserOpinionUrl(Context context, String rubric) {
        StringBuilder builder = new StringBuilder(OpinionUrlUtil.getOpinionUrl(context));
    
        if (rubric != null) {
            try {
                builder.append(RUBRIC_PARAM).append(URLEncoder.encode(rubric, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return builder.toString();
    }

    /**
     * Output opinion's url to gather user feedbacks after a multi path search
     */
    public static String getMultiPathUrl(Context context, SearchHolder origin, SearchHolder step, SearchHolder destination, Date date) {
        return getMultiPathUrl(context, getSearchCoordinate(origin), getSearchCoordinate(step), getSearchCoordinate(destination), date);
    }

    /**
     * Null when the holder, its location or its coordinate is null, so getMultiPathUrl then omits
     * that point.
     */
    public static @Nullable LatLng getSearchCoordinate(SearchHolder searchHolder) {
        return (searchHolder != null && searchHolder.getCalvevelLocation() != null && searchHolder.getCalvevelLocation().getCoordinate() != null) ?
                searchHolder.getCalvevelLocation().getCoordinate() : null;
    }

    public static String buildUrlFromResource(Context context, @StringRes int urlResId) {
        StringBuilder builder = new StringBuilder(context.getString(urlResId));
        return appendAppVersionInfo(context, builder);
    }

    public static String buildUrl(Context context, String url) {
        StringBuilder builder = new StringBuilder(url);
        return appendAppVersionInfo(context, builder);
    }
    
    /**
     * Appends to and mutates the given builder before returning its text. If the package lookup
     * fails, only the version parameter is skipped; the OS release is still appended.
     */
    public static String appendAppVersionInfo(Context context, StringBuilder urlBuilder) {
        String appVersion;
        Context applicationContext = context.getApplicationContext();
        try {
            PackageInfo packageInfo = applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), 0);
            appVersion = packageInfo.versionName;
            urlBuilder.append(APP_VERSION_PARAM).append(appVersion);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Adding OS Version
        String osVersion = Build.VERSION.RELEASE;
        urlBuilder.append(OS_VERSION_PARAM).append(osVersion);

        return urlBuilder.toString();
    }

    
    @VisibleForTesting
    public static String getMultiPathUrl(Context context, @Nullable LatLng origin, @Nullable LatLng step, @Nullable LatLng destination, @Nullable Date departureDate) {
        StringBuilder url = new StringBuilder(getOpinionUrl(context));
        if (origin != null) {
            // Each point is written as latitude, comma, longitude, e.g. origin 48.85/2.35 gives
            // "&from=48.85,2.35".
            url.append(FROM_PARAM).append(origin.getLatitude()).append(COORDINATE_SEPARATOR).append(origin.getLongitude());
        }
        if (step != null) {
            url.append(STEP_PARAM).append(step.getLatitude()).append(COORDINATE_SEPARATOR).append(step.getLongitude());
        }
        if (destination != null) {
            url.append(TO_PARAM).append(destination.getLatitude()).append(COORDINATE_SEPARATOR).append(destination.getLongitude());
        }

        if (departureDate != null) {
            // Locale.FRANCE fixes the formatting regardless of the device locale; the time zone is
            // the device default.
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_PATTERN, Locale.FRANCE);
            url.append(DATE_PARAM).append(sdf.format(departureDate));
        }
        return url.toString();
    }
}
