/*
 * Reads an app identifier from "/app/<id>", or the literal "hotel" from "/hotel". The same regex
 * backs the parser's full-match check and the find() in init.
 */
package com.calvevel.app.deeplink.model

import java.util.regex.Pattern

class AppDeepLink internal constructor(link: String, val query: String?, val xtor: String?) : DeepLink {

    /**
     * Stays null when the link does not match.
     */
    var appId: String? = null
        private set

    init {
        val matcher = pattern.matcher(link)
        if (matcher.find()) {
            appId = matcher.group(2)
            // For "/hotel" group 2 is null, so the fallback takes group 1, giving "hotel".
            if (appId.isNullOrEmpty()) {
                appId = matcher.group(1)
            }
        }
    }

    @DeepLink.Type
    override val type: Int
        get() = DeepLink.APP

    companion object {
        private val pattern = Pattern.compile("/(?:(hotel)|app/([^/]+))/?")

        internal fun isAppDeepLink(link: String): Boolean {
            return pattern.matcher(link).matches()
        }
    }
}
