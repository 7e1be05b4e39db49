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
 * Defers the lookup until the first access, so a property can be declared with this delegate
 * before init has run. The default lazy is synchronized and caches the first result.
 */
inline fun <reified T: Any>uglyInject(): Lazy<T>{
  return lazy {
    return@lazy uglyGet()
  }
}

/**
 * Keep this type list in step with the object's get; a type missing here throws
 * IllegalStateException.
 */
inline fun <reified T: Any> uglyGet(): T {
  return when (T::class) {
    AuthenticationService::class -> AuthenticationServicesUglyWrapper.authenticationService
    UserDataService::class -> AuthenticationServicesUglyWrapper.userDataService
    AuthenticationConfiguration::class -> AuthenticationServicesUglyWrapper.authConfiguration
    UserDataConfiguration::class -> AuthenticationServicesUglyWrapper.userConfiguration
    IUserRepository::class -> AuthenticationServicesUglyWrapper.userRepository
    IFavoriteRepository::class -> AuthenticationServicesUglyWrapper.favoriteRepository
    IAlertRepository::class -> AuthenticationServicesUglyWrapper.alertRepository
    IPreferenceRepository::class -> AuthenticationServicesUglyWrapper.preferencesRepository
    AccountCustomizationPreferencesDataSource::class -> AuthenticationServicesUglyWrapper.account
    else -> throw error("Unable to inject the following type : ${T::class.java.simpleName}")
  } as T
}
