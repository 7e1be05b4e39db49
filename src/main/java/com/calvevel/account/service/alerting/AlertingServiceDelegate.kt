/*
 * Turns callback-style alert calls into remote requests on the user account service. Each method
 * launches a coroutine in the injected scope, calls one service endpoint, converts the returned
 * DTO to an Alert where there is one, and passes it to the success callback. Retrofit HTTP errors
 * are wrapped in UserHttpException, other exceptions go to the error callback unchanged, and no
 * method waits for its result.
 */
package com.calvevel.account.service.alerting

import com.calvevel.account.model.Alert
import com.calvevel.account.network.useraccount.CalvevelUserAccountService
import com.calvevel.account.network.useraccount.dto.AlertDto
import com.calvevel.account.utils.exception.UserHttpException
import com.calvevel.account.utils.factory.toAlert
import com.calvevel.account.utils.factory.toDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import retrofit2.HttpException

internal class AlertingServiceDelegate(
    private val scope: CoroutineScope,
    private val service: CalvevelUserAccountService
) : IAlertingService {

    override fun createAlert(
        alert: Alert,
        success: (alert: Alert) -> Unit,
        error: (exception: Exception) -> Unit
    ) {
        scope.launch {
            try {
                // Create is the only path that calls toDto with true; the alert given to success
                // is built from the service's response, not from the input.
                val alertDTO = service.putAlert(alert.toDto(true))
                // This call sits inside the try, so an exception thrown by the success callback is
                // also caught and passed to error.
                success(alertDTO.toAlert())
            } catch (exception: HttpException) {
                error(UserHttpException.from(exception))
            } catch (exception: Exception) {
                error(exception)
            }
        }
    }

    override fun deleteAlert(
        id: String,
        success: () -> Unit,
        error: (exception: Exception) -> Unit
    ) {
        scope.launch {
            try {
                service.deleteAlert(id)
                // Success is called only if deleteAlert returns without throwing.
                success()
            } catch (exception: HttpException) {
                error(UserHttpException.from(exception))
            } catch (exception: Exception) {
                error(exception)
            }
        }
    }

    override fun fetchAlert(
        id: String,
        success: (alert: Alert) -> Unit,
        error: (exception: Exception) -> Unit
    ) {
        scope.launch {
            try {
                val alertDTO = service.fetchAlert(id)
                success(alertDTO.toAlert())
            } catch (exception: HttpException) {
                error(UserHttpException.from(exception))
            } catch (exception: Exception) {
                error(exception)
            }
        }
    }

    override fun fetchAlerts(
        success: (alerts: List<Alert>) -> Unit,
        error: (exception: Exception) -> Unit
    ) {
        scope.launch {
            try {
                val alertsDTO: List<AlertDto> = service.fetchAlerts()
                // An empty response yields an empty list, and a single failed conversion sends the
                // whole call to error.
                success(alertsDTO.map { it.toAlert() })
            } catch (exception: HttpException) {
                error(UserHttpException.from(exception))
            } catch (exception: Exception) {
                error(exception)
            }
        }
    }

    override fun updateAlert(
        alert: Alert,
        success: (alert: Alert) -> Unit,
        error: (exception: Exception) -> Unit
    ) {
        scope.launch {
            try {
                // The alert's uuid is sent separately from the DTO and chooses which stored alert
                // is updated.
                val alertDTO = service.postAlert(alert.uuid, alert.toDto())
                success(alertDTO.toAlert())
            } catch (exception: HttpException) {
                error(UserHttpException.from(exception))
            } catch (exception: Exception) {
                error(exception)
            }
        }
    }
}
