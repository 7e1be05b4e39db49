/*
 * Callback a host implements to handle the settings screen's back button.
 */
package com.calvevel.mappygps.ui.fragment.settings

interface GpsSettingsFragmentListener {
    fun onBackPressed()
}
