package com.calvevel.app.pages.options

import com.calvevel.app.common.BaseGreenScreenFragmentListener

interface MultiPathOptionsFragmentListener : BaseGreenScreenFragmentListener {
    /**
     * The two flags report general option changes and transport mode changes separately.
     */
    fun validate(optionsHasUpdated: Boolean, transportModeOptionsHasUpdated: Boolean)
    fun onMultiPathOptionsFragmentReady()

    /**
     * Notify Fragment listener that user clicked on the GPS link
     */
    fun onGPSLinkClick()

    fun onDisconnectUserAccount()
}
