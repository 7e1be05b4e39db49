/*
 * Reads a google.navigation URI. The q value becomes the arrival, and the rest of the string is
 * scanned as key=value pairs for mode and avoid, with unknown keys ignored.
 */
package com.calvevel.app.deeplink.model

import java.util.regex.Pattern

class GoogleNavigationDeepLink : BaseGoogleNavigationDeepLink {

    constructor(link: String) {
        val matcher = NAVIGATION_PATTERN.matcher(link)
        if (matcher.find()) {
            val parameter = matcher.group(1)
            arrival = BaseGoogleNavigationDeepLink.Companion.parseParameter(parameter)
            val group = matcher.group(2)
            if (group?.isNotEmpty() == true) {
                val parameters = group.split("&".toRegex())
                for (param in parameters) {
                    // A parameter without an "=" is skipped. For
                    // "a=b=c" only "b" is used.
                    val keyValue = param.split("=".toRegex())
                    if (keyValue.size < 2) continue
                    val key = keyValue[0]
                    val value = BaseGoogleNavigationDeepLink.Companion.parseParameter(keyValue[1])

                    // A repeated key overwrites the earlier value, so the last mode or avoid wins.
                    if (key == MODE_KEY) {
                        mode = value
                    } else if (key == AVOID_KEY) {
                        avoid = value
                    }
                }
            }
        }
    }

    companion object {
        /**
         * The "//?" after the scheme is optional and q must come first; for
         * "google.navigation:q=Lyon&mode=b", group 1 is "Lyon" and group 2 is "mode=b".
         */
        private val NAVIGATION_PATTERN = Pattern.compile("^google\\.navigation:(?:\\/\\/\\?)?q=([^&]+)&?(.*)")

        private const val MODE_KEY = "mode"
        private const val AVOID_KEY = "avoid"

        fun isGoogleNavigationDeepLink(link: String): Boolean {
            return NAVIGATION_PATTERN.matcher(link).matches()
        }
    }
}
