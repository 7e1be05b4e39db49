/*
 * Callbacks the provider presenter uses to set the holder's label and logo.
 */
package com.calvevel.app.pages.routedetail.roadbook.holder

interface ProviderRoadBookHolderView {

    fun displayLabel(label: String, prefixIndex: Int)

    fun displayLogo(logoURL: String)

    fun hideLogo()
}
