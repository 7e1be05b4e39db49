/*
 * WebViewClient that intercepts navigation to the logout and delete redirect URIs built by
 * AccountUrlUtils and hands them to subclass callbacks, leaving every other URL to default
 * WebViewClient handling.
 */
package com.calvevel.account.webkit

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.calvevel.account.model.AuthenticationConfiguration
import com.calvevel.account.utils.uri.AccountUrlUtils.ACTION_DELETE
import com.calvevel.account.utils.uri.AccountUrlUtils.ACTION_LOGOUT

abstract class AuthWebViewClient(
    val configuration: AuthenticationConfiguration
) : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val url = request?.url?.toString()

        // Returning true stops the WebView from loading the redirect URL itself.
        return when {
            // Matching is exact string equality, so any query string or trailing slash makes the
            // URL fall through to the default branch.
            url == "${configuration.redirectUrl}$ACTION_LOGOUT" -> {
                onLogout(view, url)
                true
            }
            url == "${configuration.redirectUrl}$ACTION_DELETE" -> {
                onDelete(view, url)
                true
            }
            else -> {
                super.shouldOverrideUrlLoading(view, request)
            }
        }
    }

    abstract fun onLogout(view: WebView?, url: String?)
    abstract fun onDelete(view: WebView?, url: String?)
}
