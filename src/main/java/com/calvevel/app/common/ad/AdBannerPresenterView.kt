/*
 * Callbacks the presenter uses to read the car key and consent and to request banner loads.
 */
package com.calvevel.app.common.ad

import android.location.Location

interface AdBannerPresenterView {

    fun getSelectedCarKey(): String?

    fun isDataUserAllow(): Boolean

    fun loadBanner(emplacement: AdBannerView.Emplacement,
                   map: Map<String, String?>,
                   currentLocation: Location?)

}
