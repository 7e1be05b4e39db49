/*
 * Describes an OAuth sign-in setup as an issuer, client id and redirect URL. The three fixed
 * objects differ only in issuer and share the default client id and redirect URL, while Custom
 * takes all three values. configuration() builds a Custom from a base setup and replaces each
 * field that is passed as non-null.
 */
package com.calvevel.account.model

sealed class AuthenticationConfiguration(
    val issuer: String,
    val clientId: String = DEFAULT_CLIENT_ID,
    val redirectUrl: String = DEFAULT_REDIRECT_URL,
) {
    class Custom(issuer: String, clientId: String, redirectUrl: String) : AuthenticationConfiguration(
        issuer,
        clientId,
        redirectUrl,
    )

    object Snap : AuthenticationConfiguration(SNAP_ISSUER)
    object Rcte : AuthenticationConfiguration(RCTE_ISSUER)
    object Prod : AuthenticationConfiguration(PROD_ISSUER)

    companion object {
        const val PROD_ISSUER = "https://passport-prod.example/auth/realms/main/"
        const val RCTE_ISSUER = "https://passport-recette.example/auth/realms/main/"
        const val SNAP_ISSUER = "https://passport-snap.example/auth/realms/main/"
        const val DEFAULT_CLIENT_ID = "YOUR_OAUTH_CLIENT_ID"
        const val DEFAULT_REDIRECT_URL = "com.calvevel.app:/oauth2redirect"
    }
}

/**
 * For example, configuration(issuer = x) gives Custom(x, DEFAULT_CLIENT_ID, DEFAULT_REDIRECT_URL),
 * because Snap is the default base.
 */
fun configuration(
    default: AuthenticationConfiguration = AuthenticationConfiguration.Snap,
    issuer: String? = null,
    clientId: String? = null,
    redirectUrl: String? = null,
): AuthenticationConfiguration = AuthenticationConfiguration.Custom(
    issuer ?: default.issuer,
    clientId ?: default.clientId,
    redirectUrl ?: default.redirectUrl,
)
