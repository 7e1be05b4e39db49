/*
 * Chooses what the provider row shows. It sends the prefixed label with the prefix length as the
 * start of the styling. It then asks the view to load the logo matching the screen density, or to
 * hide it when there is none.
 */
package com.calvevel.app.pages.routedetail.roadbook.holder

import android.content.Context

import com.calvevel.app.R
import com.calvevel.app.pages.routedetail.roadbook.wrapper.ProviderRoadBookWrapper

class ProviderRoadBookHolderPresenter(private val view: ProviderRoadBookHolderView) {

    fun onBind(wrapper: ProviderRoadBookWrapper, context: Context, densityDpi: Int) {
        val providerLabel = context.getString(R.string.roadbook_provider_label)
        view.displayLabel(providerLabel + wrapper.roadBookSummary.providerName, providerLabel.length)
        val logoURL = wrapper.roadBookSummary.getLogoURL(densityDpi)
        if (logoURL != null) {
            view.displayLogo(logoURL)
        } else {
            view.hideLogo()
        }
    }

}
