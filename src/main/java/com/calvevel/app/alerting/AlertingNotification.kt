/*
 * Flattened push payload; any field may be null when absent.
 */
package com.calvevel.app.alerting

data class AlertingNotification(
    val title: String?,
    val body: String?,
    val alertingUrl: String?,
    val xto: String?
)
