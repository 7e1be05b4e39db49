package com.pellenia;

/**
 * Util methods about url.
 */
public final class UrlUtils {

    public static final String SCHEME_HTTPS = "https";
    public static final String SCHEME_HTTPS_PREFIX = SCHEME_HTTPS + ":";

    public static String ensureHttps(String urlString) {
        if (urlString == null) {
            return null;
        }

        if (urlString.regionMatches(true, 0, "://", 0, 3)) {
            return SCHEME_HTTPS + urlString;
        }

        if (urlString.regionMatches(true, 0, "//", 0, 2)) {
            return SCHEME_HTTPS_PREFIX + urlString;
        }

        return urlString;
    }
}
