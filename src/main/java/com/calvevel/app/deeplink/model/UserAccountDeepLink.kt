/*
 * Parses a user-account deep link into an action taken from the path and a token taken from the
 * query. The companion's isUserAccountDeepLink checks whether a link qualifies, and the
 * constructor then extracts both values with the same two patterns.
 */
package com.calvevel.app.deeplink.model

import androidx.annotation.StringDef
import java.util.regex.Pattern

/**
 * Deep Link user account
 * @property action define the action which the user has to do on the activity
 */

class UserAccountDeepLink(link: String, val query: String?, val xtor: String?) : DeepLink {

    override val type: Int = DeepLink.USER_ACCOUNT

    @UserAccountAction
    val action: String

    val token: String

    @Retention(AnnotationRetention.RUNTIME)
    @StringDef(
        USER_ACCOUNT_VALIDATE_ACTION,
    )
    annotation class UserAccountAction

    companion object {
        /**
         * Group 1 is everything after "/utilisateur/". It must begin with a non-slash character
         * and be at least two characters long, but it may contain later slashes.
         */
        private val pathPattern: Pattern = Pattern.compile("/utilisateur/([^/].+)")

        private val tokenPattern: Pattern = Pattern.compile("token=(.+)")

        const val USER_ACCOUNT_VALIDATE_ACTION = "activation"

        /**
         * Both checks use matches(), so the whole path and the whole query must fit. A null query
         * returns false.
         */
        internal fun isUserAccountDeepLink(link: String, query: String?): Boolean {
            val pathMatcher = pathPattern.matcher(link)
            return pathMatcher.matches() && query?.let {
                val tokenMatcher = tokenPattern.matcher(it)
                tokenMatcher.matches()
            } ?: false
        }
    }

    init {
        val pathMatcher = pathPattern.matcher(link)
        // find() with the path "/utilisateur/activation" yields "activation". Without a match, the
        // action is the empty string.
        action =
            if (pathMatcher.find() && pathMatcher.groupCount() == 1) {
                pathMatcher.group(1)
            } else {
                ""
            }
        val tokenMatcher = tokenPattern.matcher(query)
        // find() searches anywhere in the query, so "a=1&token=xyz" yields "xyz". Without a match,
        // the token is the empty string.
        token = if (tokenMatcher.find() && tokenMatcher.groupCount() == 1) {
            tokenMatcher.group(1)
        } else {
            ""
        }
    }
}
