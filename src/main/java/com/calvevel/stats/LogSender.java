/*
 * Sends each tag's hit as one HTTP request built from a LogTagModel. The tag's parameter templates
 * are filled from the token map and appended, after a millisecond timestamp, to baseUrl plus the
 * tag's platform path. The request runs synchronously on the calling thread, as a POST when the
 * filled post data is non-empty and a GET otherwise. configure() must set the static base URL,
 * referer and user agent first, and logCount is capped at 100 until decrementLogCount() has run.
 */
package com.calvevel.stats;

import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.calvevel.utils.Logger;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class LogSender extends HitSender {
    public static String baseUrl;
    public static String referer;
    public static String userAgent;

    public static int logCount = 0;
    public static boolean forced;

    public LogSender() { }

    public static void configure(String url, String logReferer, String logUserAgent) {
        setBaseUrl(url);
        referer = logReferer;
        userAgent = logUserAgent;
        logCount = 0;
    }

    @Override
    public void send(String tagId, HashMap<String, String> data) {
        LogTagModel logTagModel = TagLayoutManager.getLogTag(tagId);
        if (logTagModel != null) {
            Logger.v("LogModel : " + logTagModel.toString());

            // Platforms containing "buc/" are sent only when a "#POI_ID#" or "#APP_ID#" token is
            // non-empty. Other platforms are always sent.
            if (hasGeoEntity(data) || !logTagModel.platform.contains("buc/")) {
                Map<String, String> params = buildParams(logTagModel, data);
                String postData = replaceTokens(logTagModel.postData, data);
                Logger.v("logParams : " + params.toString());
                String logUrl = buildUrl(logTagModel.platform, params);
                try {
                    // The count rises before the request, so failed requests are counted too.
                    // Errors are logged, not rethrown.
                    incrementLogCount();
                    request(logUrl, postData);
                } catch (Exception e) {
                    Logger.w(e);
                }
            } else {
                Logger.w("no geoentity value for tagId : " + tagId);
            }
        } else {
            Logger.v("no Log hit to send for tagId : " + tagId);
        }
    }

    private void incrementLogCount() {
        if (logCount < 100 || forced) {
            logCount++;
        }
    }

    /**
     * Empty filled values are dropped, so their keys do not appear in the URL.
     */
    private Map<String, String> buildParams(LogTagModel mLogTagModel, HashMap<String, String> data) {
        LinkedHashMap<String, String> result = new LinkedHashMap<>();

        HashMap<String, String> mLogParams = mLogTagModel.parameters;
        for (String key : mLogParams.keySet()) {
            String value = replaceTokens(mLogParams.get(key), data);
            if (!TextUtils.isEmpty(value)) {
                result.put(key, value);
            }
        }
        return result;
    }

    /**
     * Separator rule: "p" becomes "p?<millis>", "p?a=1" becomes "p?a=1&<millis>", and "p?" or
     * "p?a=1&" get no extra separator. Keys are appended as they are, and only values are
     * URL-encoded.
     */
    private String buildUrl(String platform, Map<String, String> params) {
        StringBuilder urlBuilder = new StringBuilder(baseUrl);
        urlBuilder.append(platform);
        if (!platform.contains("?")) {
            urlBuilder.append("?");
        } else if (!platform.endsWith("?") && !platform.endsWith("&")) {
            urlBuilder.append("&");
        }

        urlBuilder.append(System.currentTimeMillis());
        for (String key : params.keySet()) {
            String value = params.get(key);
            urlBuilder.append("&").append(key).append("=").append(encodeValue(value));
        }
        return urlBuilder.toString();
    }

    private static String encodeValue(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The connection is disconnected in finally, even when writing or reading fails. A response
     * other than 200 or 204 is only logged, and a malformed URL throws before any connection is
     * opened.
     */
    public static void request(String logUrl, @Nullable String postData) throws Exception {

        Logger.d("log stat : " + logUrl);
        URL url = new URL(logUrl);
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        try {
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setRequestProperty("Referer", referer);
            urlConnection.setRequestProperty("User-Agent", userAgent);

            if (!TextUtils.isEmpty(postData)) {
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                OutputStream os = urlConnection.getOutputStream();
                try {
                    os.write(postData.getBytes("UTF-8"));
                } finally {
                    os.close();
                }
            } else {
                urlConnection.setRequestMethod("GET");
            }

            int responseCode = urlConnection.getResponseCode();
            if (responseCode != 200 && responseCode != 204) {
                Logger.w("Something went wrong with log request (" + logUrl + "), http code: " + responseCode);
            }
        } finally {
            urlConnection.disconnect();
        }
    }

    @VisibleForTesting
    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    /**
     * The map must be non-null. If both tokens are empty or missing, this returns false.
     */
    public static boolean hasGeoEntity(Map<String, String> hashMap) {
        return !TextUtils.isEmpty(hashMap.get("#POI_ID#")) || !TextUtils.isEmpty(hashMap.get("#APP_ID#"));
    }

    public static int getLogCount() {
        return logCount;
    }

    @VisibleForTesting
    public static void decrementLogCount() {
        forced = true;
        if (logCount > 0) {
            logCount--;
        }
    }
}
