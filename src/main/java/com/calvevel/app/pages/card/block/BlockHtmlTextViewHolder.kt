/*
 * Shows a block's text as HTML in a WebView by wrapping it in a minimal html and body document and
 * loading it as UTF-8.
 */
package com.calvevel.app.pages.card.block

import android.view.LayoutInflater
import android.view.ViewGroup
import android.webkit.WebView
import androidx.fragment.app.Fragment
import com.calvevel.app.R
import com.calvevel.common.model.LatLng
import com.calvevel.webservices.resource.model.block.CalvevelBlock
import com.calvevel.webservices.resource.model.dao.CalvevelLocation

class BlockHtmlTextViewHolder(parent: ViewGroup, layoutInflater: LayoutInflater) : BlockViewHolder(layoutInflater, R.layout.block_webview, parent) {
    private val webView: WebView = itemView.findViewById(R.id.block_webview)

    override fun bind(parentFragment: Fragment?, location: CalvevelLocation?, userPosition: LatLng?, rubricId: String?, appId: String?, block: CalvevelBlock?) {
        // A missing block, text holder or text returns early, so a recycled holder keeps the page
        // it showed before.
        val text = block?.calvevelBlockText?.text ?: return
        webView.loadData("<html><body>${text}</body></html>", "text/html; charset=UTF-8", "utf-8")
    }
}
