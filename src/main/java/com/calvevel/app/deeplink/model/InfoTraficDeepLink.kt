/*
 * Recognises "/info-trafic" links, with an optional trailing slash and at most one further
 * segment, and keeps that segment as an address with hyphens turned into spaces.
 */
package com.calvevel.app.deeplink.model

import java.util.regex.Pattern

/**
 * Deep link for /info-trafic paths.
 *
 */
class InfoTraficDeepLink(link: String, val query: String?, val xtor: String?) : DeepLink {

    companion object {
        private val INFO_TRAFIC_PATTERN: Pattern = Pattern.compile("/info-trafic(?:/([^/]+))?/?")

        internal fun isInfoTraficDeepLink(link: String): Boolean =
            INFO_TRAFIC_PATTERN.matcher(link).matches()
    }

    override val type: Int
        get() = DeepLink.INFO_TRAFIC

    //Deep Link specifics
    var address: String? = null
        private set

    init {
        val matcher = INFO_TRAFIC_PATTERN.matcher(link)
        if (matcher.find()) {
            val potentialAddress = matcher.group(1)
            // For example, "/info-trafic/rue-de-lyon" gives "rue de lyon"; without a segment,
            // address stays null.
            if(!potentialAddress.isNullOrEmpty()) {
                address = potentialAddress.replace("-", " ")
            }
        }
    }
}
