/*
 * Sends a locally stored, pending account customization to the server through the auth view model,
 * then clears it. handle() reads the pending account once and creates or updates the home and work
 * favorites, then the two commute alerts. After each call it writes the server result back into
 * the data source, so steps already done are kept if a later step throws. Any exception is logged,
 * and the pending account stays stored.
 */
package com.calvevel.app.useraccount

import com.calvevel.app.useraccount.data.AccountCustomizationPreferencesDataSource
import com.calvevel.utils.Logger

class CalvevelCustomizationUseCase(
    private val customizationDataSource: AccountCustomizationPreferencesDataSource = AuthenticationServicesUglyWrapper.account,
    private val authViewModel: AuthViewModel
) {

    suspend fun handle() {
        try {
            // When nothing is pending, there is nothing to sync.
            val account = customizationDataSource.account ?: return

            val home = account.home
            val homeFavorite = when {
                home == null -> null
                // An empty uuid marks a favorite the server does not have yet, so it is created;
                // otherwise it is updated.
                home.uuid.isEmpty() -> authViewModel.suspendedCreateFavorites(home)
                else -> authViewModel.suspendedUpdateFavorites(home)
            }
            // The copy starts from the currently stored value, not the snapshot, so earlier
            // write-backs are kept.
            customizationDataSource.account = customizationDataSource.account?.copy(home = homeFavorite)

            val work = account.work
            val workFavorite = when {
                work == null -> null
                work.uuid.isEmpty() -> authViewModel.suspendedCreateFavorites(work)
                else -> authViewModel.suspendedUpdateFavorites(work)
            }
            customizationDataSource.account = customizationDataSource.account?.copy(work = workFavorite)

            val homeToWork = account.homeToWork
            val homeToWorkAlert = when {
                homeToWork == null -> null
                // A new alert goes from the returned home favorite's uuid to the work favorite's
                // uuid; a missing favorite gives an empty id.
                homeToWork.uuid.isEmpty() -> authViewModel.suspendedCreateAlert(
                    homeToWork.copy(
                        fromFavoriteId = homeFavorite?.uuid ?: "",
                        toFavoriteId = workFavorite?.uuid ?: ""
                    )
                )
                else -> authViewModel.suspendedUpdateAlert(homeToWork)
            }
            customizationDataSource.account = customizationDataSource.account?.copy(homeToWork = homeToWorkAlert)

            val workToHome = account.workToHome
            val workToHomeAlert = when {
                workToHome == null -> null
                // This is the home-to-work wiring reversed: work is the source and home the
                // target.
                workToHome.uuid.isEmpty() -> authViewModel.suspendedCreateAlert(
                    workToHome.copy(
                        fromFavoriteId = workFavorite?.uuid ?: "",
                        toFavoriteId = homeFavorite?.uuid ?: ""
                    )
                )
                else -> authViewModel.suspendedUpdateAlert(workToHome)
            }
            customizationDataSource.account = customizationDataSource.account?.copy(workToHome = workToHomeAlert)

            authViewModel.suspendedUpdatePreferences(account.preferences)

            // The account is cleared only after every call has succeeded.
            customizationDataSource.account = null
        } catch (exception: Exception) {
            Logger.e(exception.message)
        }
    }

}
