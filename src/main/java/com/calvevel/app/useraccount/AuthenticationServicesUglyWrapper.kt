/*
 * Holds one shared instance of each account configuration, repository and service, built by init
 * and looked up by type. init picks the authentication and user-data configurations for the stored
 * platform and rebuilds them when the account URL differs from that platform's default. It then
 * makes sure the web service manager is set up, and builds the repositories and both services from
 * those final configurations. get, uglyGet and uglyInject map a requested type to the matching
 * field, so init must run before any lookup is resolved.
 */
package com.calvevel.app.useraccount

import android.app.Application
import android.content.Context
import com.calvevel.account.model.AuthenticationConfiguration
import com.calvevel.account.model.UserDataConfiguration
import com.calvevel.account.model.WebServiceConfiguration
import com.calvevel.account.model.configuration
import com.calvevel.account.repository.alert.AlertRepository
import com.calvevel.account.repository.alert.IAlertRepository
import com.calvevel.account.repository.favorite.FavoriteRepository
import com.calvevel.account.repository.favorite.IFavoriteRepository
import com.calvevel.account.repository.preference.IPreferenceRepository
import com.calvevel.account.repository.preference.PreferenceRepository
import com.calvevel.account.repository.user.IUserRepository
import com.calvevel.account.repository.user.UserRepository
import com.calvevel.account.service.AuthenticationService
import com.calvevel.account.service.UserDataService
import com.calvevel.app.useraccount.data.AccountCustomizationPreferencesDataSource
import com.calvevel.services.requests.CalvevelWebServiceManager
import com.calvevel.services.utils.PlatformConfig

object AuthenticationServicesUglyWrapper {

  /**
   * All fields are lateinit and assigned only in init, so reading one earlier throws
   * UninitializedPropertyAccessException.
   */
  lateinit var authenticationService: AuthenticationService
  lateinit var userDataService: UserDataService
  lateinit var authConfiguration: AuthenticationConfiguration
  lateinit var userConfiguration: UserDataConfiguration
  lateinit var userRepository: IUserRepository
  lateinit var favoriteRepository: IFavoriteRepository
  lateinit var alertRepository: IAlertRepository
  lateinit var preferencesRepository: IPreferenceRepository
  lateinit var account: AccountCustomizationPreferencesDataSource

  /**
   * Matching compares the exact requested class: get<IUserRepository>() returns userRepository,
   * while get<UserRepository>() finds no branch and reaches the error call.
   */
  inline fun <reified T: Any> get(): T {
    return when (T::class) {
      AuthenticationService::class -> authenticationService
      UserDataService::class -> userDataService
      AuthenticationConfiguration::class -> authConfiguration
      UserDataConfiguration::class -> userConfiguration
      IUserRepository::class -> userRepository
      IFavoriteRepository::class -> favoriteRepository
      IAlertRepository::class -> alertRepository
      IPreferenceRepository::class -> preferencesRepository
      AccountCustomizationPreferencesDataSource::class -> account
      else -> throw error("Unable to inject the following type : ${T::class.java.simpleName}")
    } as T
  }

  fun init(application: Application) {

    val context = application.applicationContext

    val currentPlatform = PlatformConfig.getStoredPlatform(context)

    // Only SNAP, RECETTE and PROD assign the configurations here; any other platform assigns
    // nothing in this block.
    when (currentPlatform){
      PlatformConfig.Platform.SNAP -> {
        authConfiguration = AuthenticationConfiguration.Snap
        userConfiguration = UserDataConfiguration.Snap
      }

      PlatformConfig.Platform.RECETTE -> {
        authConfiguration = AuthenticationConfiguration.Rcte
        userConfiguration = UserDataConfiguration.Rcte
      }

      PlatformConfig.Platform.PROD -> {
        authConfiguration = AuthenticationConfiguration.Prod
        userConfiguration = UserDataConfiguration.Prod
      }

      else -> {}
    }

    // A Custom platform, such as the local server's, serves the sign-in and the account API at its urlAccount.
    val urlAccount = PlatformConfig.getUrlAccount()
    // Example: with PROD stored but a different account URL configured, the Prod configurations
    // are copied with issuer and baseUri replaced by that URL.
    if (urlAccount != currentPlatform.values.urlAccount) {
      authConfiguration = configuration(authConfiguration, issuer = urlAccount)
      userConfiguration = configuration(userConfiguration, baseUri = urlAccount)
    }

    // The check keeps initialize from running twice; it must come before the
    // WebServiceConfiguration below, which reads headers, clientId and applicationId from the
    // manager.
    if (!CalvevelWebServiceManager.isInitialized()) {
      CalvevelWebServiceManager.initialize(context)
    }

    // Repositories.
    userRepository = UserRepository(context)
    favoriteRepository = FavoriteRepository(context)
    alertRepository = AlertRepository(context)
    preferencesRepository = PreferenceRepository(context)

    // The services are built only after the URL override, so they receive the final
    // configurations. authenticationService is built first because userDataService takes it as an
    // argument.
    authenticationService = AuthenticationService(application, configuration = authConfiguration)
    userDataService = UserDataService(
      authenticationService,
      userDataConfiguration = userConfiguration,
      webServiceConfiguration = WebServiceConfiguration(
        CalvevelWebServiceManager.headers,
        CalvevelWebServiceManager.clientId,
        CalvevelWebServiceManager.applicationId
        )
    )
    account = AccountCustomizationPreferencesDataSource(context)
  }

}

/**
 * lazy postpones the lookup until the first read of value, so a property delegated this way can be
 * declared before init runs, provided it is first read afterwards.
 */
inline fun <reified T: Any>uglyInject(): Lazy<T>{
  return lazy {
    return@lazy uglyGet()
  }
}

/**
 * Top-level copy of the object's get with the same exact-class matching, so callers need not name
 * the object.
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
