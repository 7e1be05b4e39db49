/*
 * Parses an activity path "/activite/<rubric>", optionally followed by "/<zip>-<city>", into three
 * nullable parts and joins them into one search label. The companion's regex backs both the
 * full-match check the parser runs before building and the find() in init.
 */
package com.calvevel.app.deeplink.model

import java.util.regex.Pattern

class ActiviteDeepLink internal constructor(link: String, val query: String?, val xtor: String?) :
    DeepLink {

    val rubric: String?
    val zip: String?
    val city: String?

    init {
        val matcher = pattern.matcher(link)
        // find() only needs the pattern somewhere in the link; with no match all three parts stay
        // null and activite is empty.
        if (matcher.find()) {
            rubric = matcher.group(1)
            zip = matcher.group(2)
            city = matcher.group(3)
        } else {
            rubric = null
            zip = null
            city = null
        }
    }

    /**
     * Built as rubric, then city, then zip, with spaces: "/activite/plombier/75001-paris" gives
     * "plombier paris 75001". Empty or null parts are skipped.
     */
    val activite: String
        get() {
            val builder = StringBuilder(rubric.orEmpty())
            if (!city.isNullOrEmpty()) {
                builder.append(" ").append(city)
            }
            if (!zip.isNullOrEmpty()) {
                builder.append(" ").append(zip)
            }
            return builder.toString()
        }

    @DeepLink.Type
    override val type: Int
        get() = DeepLink.ACTIVITE

    companion object {
        /**
         * The zip group cannot contain '-', so the first dash after the slash splits zip from
         * city.
         */
        private val pattern = Pattern.compile("/activite/([^/]+)(?:/([^-]+)-([^/]+))?/?")

        internal fun isActiviteDeepLink(link: String): Boolean {
            return pattern.matcher(link).matches()
        }
    }
}
