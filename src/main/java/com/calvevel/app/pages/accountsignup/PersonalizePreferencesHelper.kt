/*
 * Gives the account sign-up pages the saved favorite transport mode and the inventory data. The
 * preference repository is looked up once, on the first read of `repository`, and that one
 * instance is then kept. `getInventory` hands the loading to the `InventoryStoreJsonHelper`
 * singleton and sends the result back through the listener.
 */
package com.calvevel.app.pages.accountsignup

import android.annotation.SuppressLint
import android.content.Context
import com.calvevel.account.model.AuthenticationConfiguration
import com.calvevel.account.model.UserDataConfiguration
import com.calvevel.account.repository.alert.IAlertRepository
import com.calvevel.account.repository.favorite.IFavoriteRepository
import com.calvevel.account.repository.preference.IPreferenceRepository
import com.calvevel.account.repository.user.IUserRepository
import com.calvevel.account.service.AuthenticationService
import com.calvevel.account.service.UserDataService
import com.calvevel.app.pages.options.data.InventoryStoreJsonHelper
import com.calvevel.app.useraccount.AuthenticationServicesUglyWrapper
import com.calvevel.app.useraccount.data.AccountCustomizationPreferencesDataSource

@SuppressLint("CheckResult")
object PersonalizePreferencesHelper {
    /**
     * The `when` subject is always the class of `IPreferenceRepository`, so the branch taken is
     * the one that returns `preferencesRepository`. The result is cast to that type. `lazy` runs
     * this once and then caches the result.
     */
    private val repositoryLazy: Lazy<IPreferenceRepository?> = lazy {
        when (IPreferenceRepository::class) {
            AuthenticationService::class ->         AuthenticationServicesUglyWrapper.authenticationService
            UserDataService::class -> AuthenticationServicesUglyWrapper.userDataService
            AuthenticationConfiguration::class -> AuthenticationServicesUglyWrapper.authConfiguration
            UserDataConfiguration::class ->  AuthenticationServicesUglyWrapper.userConfiguration
            IUserRepository::class ->  AuthenticationServicesUglyWrapper.userRepository
            IFavoriteRepository::class ->  AuthenticationServicesUglyWrapper.favoriteRepository
            IAlertRepository::class ->  AuthenticationServicesUglyWrapper.alertRepository
            IPreferenceRepository::class ->  AuthenticationServicesUglyWrapper.preferencesRepository
            AccountCustomizationPreferencesDataSource::class ->  AuthenticationServicesUglyWrapper.account
            else -> {
                throw IllegalStateException("Unable to inject the following type : ${IPreferenceRepository::class.java.simpleName}")
            }
        } as IPreferenceRepository
    }

    private val repository: IPreferenceRepository?
        get() = repositoryLazy.value

    /**
     * Nothing comes back from this call; the caller gets the inventory only through `listener`.
     */
    fun getInventory(context: Context,  listener: InventoryStoreJsonHelper.InventoryStoreJsonListener) {
        InventoryStoreJsonHelper.getInstance().get(context, listener)
    }

    /**
     * Returns "voiture" if the repository, its preferences or `favoriteMode` is null.
     */
    fun getSelectedTransportModeId(): String {
        return repository?.preferences?.favoriteMode ?: "voiture"
    }
}
