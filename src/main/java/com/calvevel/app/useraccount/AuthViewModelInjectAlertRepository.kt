/*
 * Provides a zero-argument function that returns the IAlertRepository stored in
 * AuthenticationServicesUglyWrapper.alertRepository. invoke tests a fixed requested KClass against
 * a list of account types, one after another. The first equal type picks the wrapper field to read
 * and the type to cast it to. The class keeps no reference of its own and reads the wrapper on
 * every call, so that field must be set before invoke runs. If it is null, the call throws a
 * NullPointerException instead of returning.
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

// Supplies the IAlertRepository held by AuthenticationServicesUglyWrapper.
class AuthViewModelInjectAlertRepository : Lambda<IAlertRepository>(0), Function0<IAlertRepository> {
    /**
     * Takes no arguments, which matches the arity 0 passed to Lambda. It either returns a non-null
     * IAlertRepository or throws. There is no other outcome.
     */
    override fun invoke(): IAlertRepository {
        // requestedType is always IAlertRepository::class. The when checks it against each listed KClass in
        // order until one is equal.
        val requestedType = IAlertRepository::class
        return when {
            // Each test before the matching one compares a different KClass and is false, so its
            // cast is skipped. If such a branch were taken, as IAlertRepository? would turn a null
            // field into null, and the elvis would then throw. A non-null field of an unrelated
            // type would fail the cast with a ClassCastException.
            requestedType == AuthenticationService::class -> (AuthenticationServicesUglyWrapper.authenticationService as IAlertRepository?)
                ?: throw NullPointerException("null cannot be cast to non-null type com.calvevel.account.repository.alert.IAlertRepository")
            requestedType == UserDataService::class -> (AuthenticationServicesUglyWrapper.userDataService as IAlertRepository?)
                ?: throw NullPointerException("null cannot be cast to non-null type com.calvevel.account.repository.alert.IAlertRepository")
            requestedType == AuthenticationConfiguration::class -> (AuthenticationServicesUglyWrapper.authConfiguration as IAlertRepository?)
                ?: throw NullPointerException("null cannot be cast to non-null type com.calvevel.account.repository.alert.IAlertRepository")
            requestedType == UserDataConfiguration::class -> (AuthenticationServicesUglyWrapper.userConfiguration as IAlertRepository?)
                ?: throw NullPointerException("null cannot be cast to non-null type com.calvevel.account.repository.alert.IAlertRepository")
            requestedType == IUserRepository::class -> (AuthenticationServicesUglyWrapper.userRepository as IAlertRepository?)
                ?: throw NullPointerException("null cannot be cast to non-null type com.calvevel.account.repository.alert.IAlertRepository")
            requestedType == IFavoriteRepository::class -> (AuthenticationServicesUglyWrapper.favoriteRepository as IAlertRepository?)
                ?: throw NullPointerException("null cannot be cast to non-null type com.calvevel.account.repository.alert.IAlertRepository")
            // requestedType equals this KClass, so the field is returned as is, with no cast. If the field is
            // null the elvis throws, keeping the non-null return type.
            requestedType == IAlertRepository::class -> AuthenticationServicesUglyWrapper.alertRepository
                    ?: throw NullPointerException("null cannot be cast to non-null type com.calvevel.account.repository.alert.IAlertRepository")
            requestedType == IPreferenceRepository::class -> (AuthenticationServicesUglyWrapper.preferencesRepository as IAlertRepository?)
                ?: throw NullPointerException("null cannot be cast to non-null type com.calvevel.account.repository.alert.IAlertRepository")
            // This is the last type in the list. When requestedType equals none of the classes,
            // control reaches else, which throws IllegalStateException with the simple name
            // IAlertRepository in its message.
            requestedType == AccountCustomizationPreferencesDataSource::class -> (AuthenticationServicesUglyWrapper.account as IAlertRepository?)
                ?: throw NullPointerException("null cannot be cast to non-null type com.calvevel.account.repository.alert.IAlertRepository")
            else -> throw IllegalStateException("Unable to inject the following type : " + IAlertRepository::class.java.simpleName)
        }
    }
}
