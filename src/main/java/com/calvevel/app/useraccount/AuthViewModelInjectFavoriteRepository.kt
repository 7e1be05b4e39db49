/*
 * Provides a zero-argument function that returns
 * AuthenticationServicesUglyWrapper.favoriteRepository as a non-null IFavoriteRepository. Each
 * call walks the same chain of KClass comparisons, and the first equal class decides which wrapper
 * field is read. Nothing is cached in this class, so the wrapper's field must hold an instance
 * before the first invoke. A null field surfaces as a NullPointerException, and a type outside the
 * list surfaces as an IllegalStateException.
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

// Supplies the IFavoriteRepository held by AuthenticationServicesUglyWrapper.
class AuthViewModelInjectFavoriteRepository : Lambda<IFavoriteRepository>(0), Function0<IFavoriteRepository> {
    /**
     * Has no parameters and no state of its own. Its result depends only on what the wrapper's
     * favoriteRepository holds at the moment of the call.
     */
    override fun invoke(): IFavoriteRepository {
        // This fixed value is what selects the branch below. Assigning another KClass from the
        // list would make invoke read a different wrapper field and cast it to
        // IFavoriteRepository.
        val requestedType = IFavoriteRepository::class
        return when {
            // The when has no subject, so each condition is a plain boolean test, checked from top
            // to bottom. The first five tests compare against other classes and are false for
            // IFavoriteRepository::class.
            requestedType == AuthenticationService::class -> (AuthenticationServicesUglyWrapper.authenticationService as IFavoriteRepository?)
                ?: throw NullPointerException("null cannot be cast to non-null type com.calvevel.account.repository.favorite.IFavoriteRepository")
            requestedType == UserDataService::class -> (AuthenticationServicesUglyWrapper.userDataService as IFavoriteRepository?)
                ?: throw NullPointerException("null cannot be cast to non-null type com.calvevel.account.repository.favorite.IFavoriteRepository")
            requestedType == AuthenticationConfiguration::class -> (AuthenticationServicesUglyWrapper.authConfiguration as IFavoriteRepository?)
                ?: throw NullPointerException("null cannot be cast to non-null type com.calvevel.account.repository.favorite.IFavoriteRepository")
            requestedType == UserDataConfiguration::class -> (AuthenticationServicesUglyWrapper.userConfiguration as IFavoriteRepository?)
                ?: throw NullPointerException("null cannot be cast to non-null type com.calvevel.account.repository.favorite.IFavoriteRepository")
            requestedType == IUserRepository::class -> (AuthenticationServicesUglyWrapper.userRepository as IFavoriteRepository?)
                ?: throw NullPointerException("null cannot be cast to non-null type com.calvevel.account.repository.favorite.IFavoriteRepository")
            // This is where requestedType matches, and the field already has the target type, so no cast is
            // applied. The elvis turns a missing instance into an exception, so callers never
            // receive null.
            requestedType == IFavoriteRepository::class -> AuthenticationServicesUglyWrapper.favoriteRepository
                    ?: throw NullPointerException("null cannot be cast to non-null type com.calvevel.account.repository.favorite.IFavoriteRepository")
            // These tests come after the match. They are not evaluated once the
            // IFavoriteRepository branch has returned or thrown.
            requestedType == IAlertRepository::class -> (AuthenticationServicesUglyWrapper.alertRepository as IFavoriteRepository?)
                ?: throw NullPointerException("null cannot be cast to non-null type com.calvevel.account.repository.favorite.IFavoriteRepository")
            requestedType == IPreferenceRepository::class -> (AuthenticationServicesUglyWrapper.preferencesRepository as IFavoriteRepository?)
                ?: throw NullPointerException("null cannot be cast to non-null type com.calvevel.account.repository.favorite.IFavoriteRepository")
            requestedType == AccountCustomizationPreferencesDataSource::class -> (AuthenticationServicesUglyWrapper.account as IFavoriteRepository?)
                ?: throw NullPointerException("null cannot be cast to non-null type com.calvevel.account.repository.favorite.IFavoriteRepository")
            else -> throw IllegalStateException("Unable to inject the following type : " + IFavoriteRepository::class.java.simpleName)
        }
    }
}
