/*
 * Read-write access to the saved alert list, which may be null.
 */
package com.calvevel.account.repository.alert

import com.calvevel.account.model.Alert

interface IAlertRepository {
    var alert: List<Alert>?
}
