/*
 * Declares what a view needs to show and edit commute alert info, on top of
 * CalvevelAccountManagerView. Several calls take an Alert.Type, so one view can update each kind
 * of alert separately.
 */
package com.calvevel.app.pages.home.footer.alerting

import com.calvevel.account.model.Alert
import com.calvevel.app.pages.home.footer.CalvevelAccountManagerView

interface MyAlertingInfoAlertView : CalvevelAccountManagerView {
    fun resetView()
    fun connectAccount()
    fun openMyAlerting(homeToWork: Boolean)
    fun setInfo(type: Alert.Type, dayTitle: String, timesTitle: String, transportTitle: String)
    fun setInfoActivate(type: Alert.Type, isActivate: Boolean, enableAddressContainer: Boolean)
    /**
     * The outcome arrives through the success or error callback, not a return value.
     */
    fun updateAlert(
        alert: Alert,
        success: (Alert) -> Unit,
        error: (ex: Exception) -> Unit
    )

    fun setAddress(type: Alert.Type, addressStart: String?, addressEnd: String?, isAlertAvailable: Boolean)
    fun requestUpdateSuccess(type: Alert.Type, alertingEnabled: Boolean)
    fun requestUpdateFailure(type: Alert.Type)

    fun setTitle()
}
