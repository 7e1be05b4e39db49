/*
 * Recognises a link as a webview deep link only when its path is exactly one of two fixed paths,
 * with or without a trailing slash.
 */
package com.calvevel.app.deeplink.model

/**
 * Deep link to webview page and configuration
 */
class WebViewDeepLink(val url: String) : DeepLink {

    override val type: Int = DeepLink.WEB_VIEW

    companion object {
        private val paths = arrayOf("/cmp-vendors", "/cmp-vendors/")

        /**
         * Whole-string equality, so any added query or different casing fails.
         */
        fun isWebViewDeepLink(link: String): Boolean {
            return paths.contains(link)
        }
    }
}
