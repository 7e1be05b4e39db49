/*
 * Provides a zero-argument function that returns AuthenticationServicesUglyWrapper.userRepository
 * as a non-null IUserRepository. A fixed requested KClass is checked against a list of account
 * types in order, and the first equal one selects the wrapper field to read. The wrapper is read
 * freshly on each invoke, so the field has to be assigned before the function is called. An unset
 * field leads to a NullPointerException.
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
import kotlin.jvm.internal.Lambda

// Supplies the IUserRepository held by AuthenticationServicesUglyWrapper.
class AuthViewModelInjectUserRepository : Lambda<IUserRepository>(0), Function0<IUserRepository> {
    /**
     * Needs no input and keeps no state. Every call performs the same comparisons and reads the
     * wrapper again.
     */
    override fun invoke(): IUserRepository {
        // This value decides the result. The tests below compare their class against it, so the
        // IUserRepository branch is the one that is taken.
        val requestedType = IUserRepository::class
        return when {
            // The first four tests name service and configuration types. Each is false here, so
            // their casts of the wrapper fields to IUserRepository are not performed.
            requestedType == AuthenticationService::class -> (AuthenticationServicesUglyWrapper.authenticationService as IUserRepository?)
                ?: throw NullPointerException("null cannot be cast to non-null type com.calvevel.account.repository.user.IUserRepository")
            requestedType == UserDataService::class -> (AuthenticationServicesUglyWrapper.userDataService as IUserRepository?)
                ?: throw NullPointerException("null cannot be cast to non-null type com.calvevel.account.repository.user.IUserRepository")
            requestedType == AuthenticationConfiguration::class -> (AuthenticationServicesUglyWrapper.authConfiguration as IUserRepository?)
                ?: throw NullPointerException("null cannot be cast to non-null type com.calvevel.account.repository.user.IUserRepository")
            requestedType == UserDataConfiguration::class -> (AuthenticationServicesUglyWrapper.userConfiguration as IUserRepository?)
                ?: throw NullPointerException("null cannot be cast to non-null type com.calvevel.account.repository.user.IUserRepository")
            // This branch matches requestedType. The field is returned without a cast, and a null field
            // becomes a NullPointerException carrying the cast message rather than a null result.
            requestedType == IUserRepository::class -> AuthenticationServicesUglyWrapper.userRepository
                    ?: throw NullPointerException("null cannot be cast to non-null type com.calvevel.account.repository.user.IUserRepository")
            requestedType == IFavoriteRepository::class -> (AuthenticationServicesUglyWrapper.favoriteRepository as IUserRepository?)
                ?: throw NullPointerException("null cannot be cast to non-null type com.calvevel.account.repository.user.IUserRepository")
            requestedType == IAlertRepository::class -> (AuthenticationServicesUglyWrapper.alertRepository as IUserRepository?)
                ?: throw NullPointerException("null cannot be cast to non-null type com.calvevel.account.repository.user.IUserRepository")
            requestedType == IPreferenceRepository::class -> (AuthenticationServicesUglyWrapper.preferencesRepository as IUserRepository?)
                ?: throw NullPointerException("null cannot be cast to non-null type com.calvevel.account.repository.user.IUserRepository")
            // If no listed class were equal, the else would throw IllegalStateException naming
            // IUserRepository by its simple name.
            requestedType == AccountCustomizationPreferencesDataSource::class -> (AuthenticationServicesUglyWrapper.account as IUserRepository?)
                ?: throw NullPointerException("null cannot be cast to non-null type com.calvevel.account.repository.user.IUserRepository")
            else -> throw IllegalStateException("Unable to inject the following type : " + IUserRepository::class.java.simpleName)
        }
    }
}
