/*
 * Resolves an object for a type argument by matching its class against a fixed table of
 * AuthenticationServicesUglyWrapper properties. Because the function is inline with a reified
 * parameter, the class is known at each call site, and each call reads the wrapper property
 * afresh.
 */
package com.calvevel.app.useraccount

import com.calvevel.account.model.AuthenticationConfiguration
import com.calvevel.account.model.UserDataConfiguration
import com.calvevel.account.repository.alert.IAlertRepository
import com.calvevel.account.repository.favorite.IFavoriteRepository
import com.calvevel.account.repository.preference.IPreferenceRepository
import com.calvevel.account.repository.user.IUserRepository
import com.calvevel.account.service.AuthenticationService
import com.calvevel.account.service.UserDataService
import com.calvevel.app.useraccount.data.AccountCustomizationPreferencesDataSource

/**
 * Injects the required authentication-related service based on the reified generic type [T].
 *
 * @return An instance of [T] resolved from [AuthenticationServicesUglyWrapper].
 */
inline fun <reified T : Any> AuthViewModel.injectAuthenticationService(): T {
    // Matching is by class equality, so only an exact listed class matches. Asking for Any, or for
    // an implementation of IUserRepository, falls through to error, which throws
    // IllegalStateException with the simple name, e.g. "Any".
    return when (val clazz = T::class) {
        AuthenticationService::class -> AuthenticationServicesUglyWrapper.authenticationService as T
        UserDataService::class -> AuthenticationServicesUglyWrapper.userDataService as T
        AuthenticationConfiguration::class -> AuthenticationServicesUglyWrapper.authConfiguration as T
        UserDataConfiguration::class -> AuthenticationServicesUglyWrapper.userConfiguration as T
        IUserRepository::class -> AuthenticationServicesUglyWrapper.userRepository as T
        IFavoriteRepository::class -> AuthenticationServicesUglyWrapper.favoriteRepository as T
        IAlertRepository::class -> AuthenticationServicesUglyWrapper.alertRepository as T
        IPreferenceRepository::class -> AuthenticationServicesUglyWrapper.preferencesRepository as T
        // This type is served from the property named account.
        AccountCustomizationPreferencesDataSource::class -> AuthenticationServicesUglyWrapper.account as T
        else -> error("Unable to inject the following type : ${(clazz).java.simpleName}")
    }
}
