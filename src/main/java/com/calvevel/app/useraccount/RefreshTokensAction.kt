package com.calvevel.app.useraccount

import com.calvevel.account.model.Tokens
import com.calvevel.account.utils.extension.refresh

/**
 * Action used to create a lambda that will refresh tokens
 *
 * @property viewModel [AuthViewModel] instance to use to get the [com.calvevel.account.service.AuthenticationService] instance
 * @property forceRefresh `true` to force a tokens refresh
 */
class RefreshTokensAction(private val viewModel: AuthViewModel, private val forceRefresh: Boolean) {
    /**
     * Trigger the tokens refresh
     *
     * @return The refreshed [Tokens] instance.
     */
    suspend operator fun invoke(): Tokens {
        // No exception is caught here; any refresh failure reaches the caller.
        return viewModel.authenticationService.refresh(forceRefresh)
    }
}
