/*
 * Abstract base for a banner ad backend: it loads a banner for an emplacement from targeting data
 * and location, reports consent, and pauses or resumes.
 */
package com.calvevel.app.common.ad

import android.location.Location

abstract class AdBannerComponent {

    companion object {
        const val SUCCESS = 1
        const val FAILED = 0
    }

    var event: AdBannerView.AdBannerEventListener? = null

    abstract fun loadBanner(
        emplacement: AdBannerView.Emplacement,
        data: Map<String, String?>,
        currentLocation: Location?
    )

    abstract fun isDataUserAllowed(): Boolean

    abstract fun pause()
    abstract fun resume()

}
