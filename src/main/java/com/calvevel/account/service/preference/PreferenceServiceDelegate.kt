/*
 * Implements the preference operations by launching a coroutine in the injected scope for each
 * call and converting between Preferences and the network service's data with toDto and
 * toPreference. Each method returns at once, and results arrive later through the callbacks on
 * whatever dispatcher the scope uses. Retrofit HTTP failures are wrapped in UserHttpException
 * before reaching error, and any other exception passes through unchanged.
 */
package com.calvevel.account.service.preference

import com.calvevel.account.model.Preferences
import com.calvevel.account.network.useraccount.CalvevelUserAccountService
import com.calvevel.account.utils.exception.UserHttpException
import com.calvevel.account.utils.factory.toDto
import com.calvevel.account.utils.factory.toPreference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import retrofit2.HttpException

class PreferenceServiceDelegate(
        private val scope: CoroutineScope,
        private val service: CalvevelUserAccountService
) : IPreferenceService {

    override fun fetchPreferences(
            success: (Preferences) -> Unit,
            error: (Exception) -> Unit
    ) {
        scope.launch {
            try {
                // Success runs inside the try, so an exception thrown by the callback itself is
                // also routed to error.
                success(service.fetchPreferences().toPreference())
            } catch (aHttpException: HttpException) {
                error(UserHttpException.from(aHttpException))
            } catch (aException: Exception) {
                error(aException)
            }
        }
    }

    override fun updatePreferences(
            preferences: Preferences,
            success: (Preferences) -> Unit,
            error: (Exception) -> Unit
    ) {
        scope.launch {
            try {
                // Success receives the server's returned body after conversion, not the
                // preferences that were passed in.
                service.postPreferences(preferences.toDto()).toPreference().let(success)
            } catch (aHttpException: HttpException) {
                error(UserHttpException.from(aHttpException))
            } catch (aException: Exception) {
                error(aException)
            }
        }
    }
}
