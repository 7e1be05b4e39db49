/*
 * Actions a live menu screen must support: refreshing or resetting its content, moving to a new
 * position, and opening account, transport and preference screens.
 */
package com.calvevel.app.pages.home.footer.live

import android.location.Location

import com.calvevel.app.pages.home.footer.CalvevelAccountManagerView

/**
 * Live menu view contract; also inherits the CalvevelAccountManagerView methods.
 */
interface LiveMenuView : CalvevelAccountManagerView {

    fun connectAccount()

    fun updateView()

    fun resetView()

    fun updatePos( location: Location)

    fun chooseTransport()

    fun openPersonalizedPreferences()

    fun openPrepareAccountPreferences()
}
