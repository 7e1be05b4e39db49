/*
 * Resolves an object for a type argument through the same class-to-property table as
 * injectAuthenticationService. For any type, both functions return the same
 * AuthenticationServicesUglyWrapper property and fail on the same unlisted types.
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
 * Injects the required user data-related service based on the reified generic type [T].
 *
 * @return An instance of [T] resolved from [AuthenticationServicesUglyWrapper].
 */
inline fun <reified T : Any> AuthViewModel.injectUserDataService(): T {
    // Branches are checked in order, but at most one can equal T::class. For example,
    // injectUserDataService<UserDataService>() returns
    // AuthenticationServicesUglyWrapper.userDataService, while any unlisted class or interface
    // throws IllegalStateException from error.
    return when (val clazz = T::class) {
        AuthenticationService::class -> AuthenticationServicesUglyWrapper.authenticationService as T
        UserDataService::class -> AuthenticationServicesUglyWrapper.userDataService as T
        AuthenticationConfiguration::class -> AuthenticationServicesUglyWrapper.authConfiguration as T
        UserDataConfiguration::class -> AuthenticationServicesUglyWrapper.userConfiguration as T
        IUserRepository::class -> AuthenticationServicesUglyWrapper.userRepository as T
        IFavoriteRepository::class -> AuthenticationServicesUglyWrapper.favoriteRepository as T
        IAlertRepository::class -> AuthenticationServicesUglyWrapper.alertRepository as T
        IPreferenceRepository::class -> AuthenticationServicesUglyWrapper.preferencesRepository as T
        // AccountCustomizationPreferencesDataSource is served from the wrapper property named
        // account.
        AccountCustomizationPreferencesDataSource::class -> AuthenticationServicesUglyWrapper.account as T
        else -> error("Unable to inject the following type : ${(clazz).java.simpleName}")
    }
}
