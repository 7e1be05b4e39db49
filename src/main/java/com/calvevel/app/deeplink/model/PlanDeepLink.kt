/*
 * Matches "/plan/<segment>" links, optionally ending in a slash, and turns the segment into an
 * address.
 */
package com.calvevel.app.deeplink.model

import java.util.regex.Pattern

/**
 * Deep link for /plan paths.
 *
 */
class PlanDeepLink(link: String, val query: String?, val xtor: String?) : DeepLink {

    companion object {
        private val PLAN_PATTERN: Pattern = Pattern.compile("/plan/([^/]+)/?")

        internal fun isPlanDeepLink(link: String): Boolean =
            PLAN_PATTERN.matcher(link).matches()
    }

    override val type: Int
        get() = DeepLink.PLAN

    //Deep Link specifics
    val address: String?

    init {
        val matcher = PLAN_PATTERN.matcher(link)
        address = if (matcher.find()) {
            // The pattern needs a non-empty group, so group(1) is non-null here;
            // "/plan/12-rue%20x" gives "12 rue x".
            matcher.group(1).replace("-", " ").replace("%20", " ")
        } else {
            null
        }
    }
}
