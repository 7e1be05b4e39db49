// Stand-in for the Mapbox Navigation UI instruction loader: writes a banner's text into a TextView
// (the SDK also loads road-shield images, which this stand-in leaves out).
package com.mapbox.navigation.ui.instruction

import android.widget.TextView
import com.mapbox.api.directions.v5.models.BannerText

class InstructionLoader(private val textView: TextView, private val bannerText: BannerText) {
    fun loadInstruction() {
        textView.text = bannerText.components()?.filterNotNull()?.joinToString(" ") { it.text() }?.takeIf { it.isNotBlank() }
            ?: bannerText.text()
    }
}
