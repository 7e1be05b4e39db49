/*
 * Loads a URL into a WebView, adding an Authorization bearer header when a token is given; a null
 * URL loads nothing.
 */
package com.calvevel.account.utils.extension

import android.net.Uri
import android.webkit.WebView
import com.calvevel.account.network.AppAuthHeaders

fun WebView.loadUri(url: Uri?, bearer: String?) {
    loadUrl(url?.toString(), bearer)
}

fun WebView.loadUrl(url: String?, bearer: String?) {
    val headers = if (bearer != null) hashMapOf(AppAuthHeaders.HEADER_AUTHORIZATION to "${AppAuthHeaders.BEARER} $bearer") else HashMap()
    loadUrl(url ?: return, headers)
}
