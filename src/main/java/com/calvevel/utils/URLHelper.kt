package com.calvevel.utils

import android.net.Uri

object URLHelper {

    private const val HTTPS_SCHEME = "https"
    private const val HTTPS_PREFIX = "https:"

    /**
     * Validates a uri to be https.<br></br>
     *
     * @param uri Not validated url.
     * @return A validated `https` uri.
     */
    @JvmStatic
    fun formatUri(uri: Uri?): Uri? {
        var uri = uri
        // Only a missing or empty scheme is set to https. An existing scheme, such as http, is
        // kept as is.
        if (uri != null && (uri.scheme == null || uri.scheme?.isEmpty() == true)) {
            uri = uri.buildUpon().scheme(HTTPS_SCHEME).build()
        }
        return uri
    }

    /**
     * Validates a url to be https.<br></br>
     *
     * @param url Not validated url.
     * @return A validated `https` url.
     */
    @JvmStatic
    fun formatUrl(url: String?): String {
        // A null url gives an empty string, not null.
        if (url == null) return ""
        var validUrl: String = url
        // E.g. "://www.example.com" --> https://www.example.com
        if (url.startsWith("://", true)) {
            validUrl = HTTPS_SCHEME + url
        }
        // E.g. "//www.example.com" --> https://www.example.com
        if (url.startsWith("//", true)) {
            validUrl = HTTPS_PREFIX + url
        }
        return validUrl
    }
}
