/*
 * Declares a callback-based contract for listing, fetching, creating, updating and deleting
 * alerts, with each outcome reported through a success or error callback.
 */
package com.calvevel.account.service.alerting

import com.calvevel.account.model.Alert

interface IAlertingService {
    fun fetchAlerts(success: (List<Alert>) -> Unit, error: (Exception) -> Unit)
    fun createAlert(alert: Alert, success: (Alert) -> Unit, error: (Exception) -> Unit)
    fun updateAlert(alert: Alert, success: (Alert) -> Unit, error: (Exception) -> Unit)
    fun fetchAlert(id: String, success: (Alert) -> Unit, error: (Exception) -> Unit)
    /**
     * Unlike the other operations, a successful delete passes no value back.
     */
    fun deleteAlert(id: String, success: () -> Unit, error: (Exception) -> Unit)


}
