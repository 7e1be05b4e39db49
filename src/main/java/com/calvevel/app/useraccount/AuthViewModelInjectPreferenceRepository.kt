/*
 * Provides a zero-argument function that returns
 * AuthenticationServicesUglyWrapper.preferencesRepository as a non-null IPreferenceRepository.
 * invoke compares one fixed KClass with each listed account type in order and stops at the first
 * equal one. That branch reads its wrapper field and, where the field type differs, casts it to
 * the target type. The wrapper's field must be set before the call. A null value throws a
 * NullPointerException rather than returning null.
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

// Supplies the IPreferenceRepository held by AuthenticationServicesUglyWrapper.
class AuthViewModelInjectPreferenceRepository : Lambda<IPreferenceRepository>(0), Function0<IPreferenceRepository> {
    /**
     * The only exits are a return from the matching branch or an exception. Callers therefore
     * never have to handle a null result.
     */
    override fun invoke(): IPreferenceRepository {
        val requestedType = IPreferenceRepository::class
        // Because the when has no subject, the first true condition wins. Listing a class twice
        // would leave the later duplicate with no effect.
        return when {
            // If a branch like this one were chosen, the as IPreferenceRepository? cast would pass
            // null through to the elvis. It would throw ClassCastException for a non-null object
            // that does not implement IPreferenceRepository.
            requestedType == AuthenticationService::class -> (AuthenticationServicesUglyWrapper.authenticationService as IPreferenceRepository?)
                ?: throw NullPointerException("null cannot be cast to non-null type com.calvevel.account.repository.preference.IPreferenceRepository")
            requestedType == UserDataService::class -> (AuthenticationServicesUglyWrapper.userDataService as IPreferenceRepository?)
                ?: throw NullPointerException("null cannot be cast to non-null type com.calvevel.account.repository.preference.IPreferenceRepository")
            requestedType == AuthenticationConfiguration::class -> (AuthenticationServicesUglyWrapper.authConfiguration as IPreferenceRepository?)
                ?: throw NullPointerException("null cannot be cast to non-null type com.calvevel.account.repository.preference.IPreferenceRepository")
            requestedType == UserDataConfiguration::class -> (AuthenticationServicesUglyWrapper.userConfiguration as IPreferenceRepository?)
                ?: throw NullPointerException("null cannot be cast to non-null type com.calvevel.account.repository.preference.IPreferenceRepository")
            requestedType == IUserRepository::class -> (AuthenticationServicesUglyWrapper.userRepository as IPreferenceRepository?)
                ?: throw NullPointerException("null cannot be cast to non-null type com.calvevel.account.repository.preference.IPreferenceRepository")
            requestedType == IFavoriteRepository::class -> (AuthenticationServicesUglyWrapper.favoriteRepository as IPreferenceRepository?)
                ?: throw NullPointerException("null cannot be cast to non-null type com.calvevel.account.repository.preference.IPreferenceRepository")
            requestedType == IAlertRepository::class -> (AuthenticationServicesUglyWrapper.alertRepository as IPreferenceRepository?)
                ?: throw NullPointerException("null cannot be cast to non-null type com.calvevel.account.repository.preference.IPreferenceRepository")
            // requestedType matches here. Note that the wrapper field is named preferencesRepository while
            // the type is IPreferenceRepository. No cast is applied, and a null field throws
            // rather than being returned.
            requestedType == IPreferenceRepository::class -> AuthenticationServicesUglyWrapper.preferencesRepository
                    ?: throw NullPointerException("null cannot be cast to non-null type com.calvevel.account.repository.preference.IPreferenceRepository")
            // This test comes after the match. With requestedType fixed to
            // IPreferenceRepository::class, evaluation stops at the branch above.
            requestedType == AccountCustomizationPreferencesDataSource::class -> (AuthenticationServicesUglyWrapper.account as IPreferenceRepository?)
                ?: throw NullPointerException("null cannot be cast to non-null type com.calvevel.account.repository.preference.IPreferenceRepository")
            else -> throw IllegalStateException("Unable to inject the following type : " + IPreferenceRepository::class.java.simpleName)
        }
    }
}
