package com.calvevel.app.common.view

import com.calvevel.webservices.resource.json.config.CalvevelConfigBanner

/**
 * Banner view.
 *
 * It can be customized through the [CalvevelConfigHelper].
 */
interface CalvevelConfigBannerView {
    /**
     * Receives the banner with #TOWN# and #ZIP# already filled.
     */
    fun displayCalvevelConfigBanner(config: CalvevelConfigBanner)
    fun clearCalvevelConfigBanner()
}
