/*
 * Builds the account redirection service URL from an AuthenticationConfiguration and an access
 * token, passing the client id as referrer plus logout and delete redirect URIs that
 * AuthWebViewClient later matches.
 */
package com.calvevel.account.utils.uri

import com.calvevel.account.model.AuthenticationConfiguration
import java.net.URLEncoder

object AccountUrlUtils {

    private const val REDIRECTION_SERVICE_PATH = "calvevel_account-redirection-service"
    const val ACTION_LOGOUT = "/logout"
    const val ACTION_DELETE = "/delete"

    private const val TOKEN_PARAM = "token"
    private const val REFERRER_PARAM = "referrer"
    private const val LOGOUT_REDIRECT_URI_PARAM = "logout_redirect_uri"
    private const val DELETE_REDIRECT_URI_PARAM = "delete_redirect_uri"

    private const val URL_ENCODING = "utf-8"

    fun accountUrl(configuration: AuthenticationConfiguration, accessToken: String): String {
        val logoutRedirectUri = URLEncoder.encode("${configuration.redirectUrl}$ACTION_LOGOUT", URL_ENCODING)
        val deleteRedirectUri = URLEncoder.encode("${configuration.redirectUrl}$ACTION_DELETE", URL_ENCODING)

        // The issuer is joined to the path with no separator, so it must already end with a slash.
        return "${configuration.issuer}$REDIRECTION_SERVICE_PATH" +
            "?$TOKEN_PARAM=$accessToken" +
            "&$REFERRER_PARAM=${configuration.clientId}" +
            "&$LOGOUT_REDIRECT_URI_PARAM=$logoutRedirectUri" +
            "&$DELETE_REDIRECT_URI_PARAM=$deleteRedirectUri"
    }
}
