/*
 * Presents the two commute alerts, home-to-work and work-to-home, and drives the view from the
 * user's taps and sign-in events. updateMyAlerts loads the alerts into the alerts map, and each
 * updateView pass joins an alert with its favorite addresses to set the toggle, the address row
 * and the day and time text. A toggle change writes the map at once and asks the view to sync it.
 * The success or error callback then keeps that value or restores the old one. Both repositories
 * are resolved lazily on first use.
 */
package com.calvevel.app.pages.home.footer.alerting

import androidx.annotation.VisibleForTesting
import com.calvevel.account.model.Alert
import com.calvevel.account.model.Alert.Type
import com.calvevel.account.model.AuthenticationConfiguration
import com.calvevel.account.model.UserDataConfiguration
import com.calvevel.account.repository.alert.IAlertRepository
import com.calvevel.account.repository.favorite.IFavoriteRepository
import com.calvevel.account.repository.preference.IPreferenceRepository
import com.calvevel.account.repository.user.IUserRepository
import com.calvevel.account.service.AuthenticationService
import com.calvevel.account.service.UserDataService
import com.calvevel.app.useraccount.AuthenticationServicesUglyWrapper
import com.calvevel.app.useraccount.data.AccountCustomizationPreferencesDataSource
import com.calvevel.app.util.AlertingDateUtils
import kotlin.reflect.KClass

class MyAlertingInfoAlertPresenter(
    private val view: MyAlertingInfoAlertView
) {

    /**
     * Alerts keyed by their type. It stays null until updateMyAlerts runs or when the repository
     * has no alert list; handlers then do nothing or reload.
     */
    @VisibleForTesting
    var alerts: MutableMap<Type, Alert>? = null

    // region Injections
    // Each repository is resolved from the account services wrapper according to its type
    private val alertRepository: IAlertRepository by lazy {
        // The type below is fixed to IAlertRepository::class, so the branch taken returns
        // wrapper.alertRepository. The lazy delegate resolves it once, on first access.
        val wrapper = AuthenticationServicesUglyWrapper
        val type: KClass<*> = IAlertRepository::class
        when (type) {
            AuthenticationService::class -> wrapper.authenticationService as IAlertRepository
            UserDataService::class -> wrapper.userDataService as IAlertRepository
            AuthenticationConfiguration::class -> wrapper.authConfiguration as IAlertRepository
            UserDataConfiguration::class -> wrapper.userConfiguration as IAlertRepository
            IUserRepository::class -> wrapper.userRepository as IAlertRepository
            IFavoriteRepository::class -> wrapper.favoriteRepository as IAlertRepository
            IAlertRepository::class -> wrapper.alertRepository
            IPreferenceRepository::class -> wrapper.preferencesRepository as IAlertRepository
            AccountCustomizationPreferencesDataSource::class -> wrapper.account as IAlertRepository
            else -> error("Unable to inject the following type : " + IAlertRepository::class.java.simpleName)
        }
    }

    private val favoriteRepository: IFavoriteRepository by lazy {
        // Resolved the same way as alertRepository; the fixed type selects
        // wrapper.favoriteRepository.
        val wrapper = AuthenticationServicesUglyWrapper
        val type: KClass<*> = IFavoriteRepository::class
        when (type) {
            AuthenticationService::class -> wrapper.authenticationService as IFavoriteRepository
            UserDataService::class -> wrapper.userDataService as IFavoriteRepository
            AuthenticationConfiguration::class -> wrapper.authConfiguration as IFavoriteRepository
            UserDataConfiguration::class -> wrapper.userConfiguration as IFavoriteRepository
            IUserRepository::class -> wrapper.userRepository as IFavoriteRepository
            IFavoriteRepository::class -> wrapper.favoriteRepository
            IAlertRepository::class -> wrapper.alertRepository as IFavoriteRepository
            IPreferenceRepository::class -> wrapper.preferencesRepository as IFavoriteRepository
            AccountCustomizationPreferencesDataSource::class -> wrapper.account as IFavoriteRepository
            else -> error("Unable to inject the following type : " + IFavoriteRepository::class.java.simpleName)
        }
    }
    // endregion

    fun onViewCreated() {
        view.setTitle()
    }

    /**
     * The map is reloaded before the favorite check, since hasFavoriteAddresses reads the alert's
     * favorite ids from it. The boolean passed to openMyAlerting is true only for
     * FROM_HOME_TO_WORK.
     */
    fun onUserConnected(type: Type) {
        updateMyAlerts()
        updateView()

        if (!hasFavoriteAddresses(type)) {
            view.openMyAlerting(type == Type.FROM_HOME_TO_WORK)
        }
    }

    /**
     * Reloading also redraws the view, because updateMyAlerts ends with updateView().
     */
    fun onResume() = updateMyAlerts()

    fun onSignInSuccess(type: Type?) {
        // A null type or any other type is ignored, so only the two commute alerts continue the
        // connection flow.
        when (type) {
            Type.FROM_HOME_TO_WORK,
            Type.FROM_WORK_TO_HOME -> onUserConnected(type)

            else -> { /* nop */
            }
        }
    }

    fun onActivateClick(type: Type) = when (type) {
        Type.FROM_HOME_TO_WORK,
        Type.FROM_WORK_TO_HOME -> {
            // A signed-out user is sent to account connection instead of the alerting screen.
            if (view.isConnected()) {
                view.openMyAlerting(type == Type.FROM_HOME_TO_WORK)
            } else {
                view.connectAccount()
            }
        }

        else -> { /* nop */
        }
    }

    fun onParentClick(type: Type) {
        // Nothing opens when no alert of this type is loaded.
        alerts?.get(type)?.let {
            when (type) {
                Type.FROM_HOME_TO_WORK,
                Type.FROM_WORK_TO_HOME -> {
                    view.openMyAlerting(type == Type.FROM_HOME_TO_WORK)
                }

                else -> { /* nop */ }
            }
        }
    }

    fun onAlertActivated(type: Type, isAlertingEnabled: Boolean) {
        // This is an optimistic update: the map changes before the server answers. If the map is
        // null or has no alert of this type, the alerts are reloaded instead. If the value is
        // unchanged, nothing happens.
        alerts?.get(type)?.let { previous ->
            if (previous.activate != isAlertingEnabled) {
                // Store old value in case of a failure
                val oldIsAlertingEnabled = previous.activate

                // Activate or deactivate the alert immediately on the UI
                val alert = previous.copy(activate = isAlertingEnabled)
                alerts?.put(alert.type, alert)

                // Synchronize with server and revert to the previous value in case of failure
                syncAlert(alert, isAlertingEnabled, oldIsAlertingEnabled)
            }
        } ?: updateMyAlerts()
    }

    // Reloads the alerts from the repository and refreshes the view
    @VisibleForTesting
    fun updateMyAlerts() {
        // associateBy keeps the last alert of each type when the list has duplicates. The result
        // is a new mutable map, so later puts change only this map.
        alerts = alertRepository.alert?.associateBy { it.type }?.toMutableMap()
        updateView()
    }

    private fun syncAlert(alert: Alert, isAlertingEnabled: Boolean, oldIsAlertingEnabled: Boolean) {
        // The view performs the request and calls back exactly one of the two lambdas. Each lambda
        // captures the type and the value it needs.
        view.updateAlert(
            alert,
            success = { onAlertSynchronized(alert.type, isAlertingEnabled) },
            error = { onAlertSynchronizationFailed(alert.type, oldIsAlertingEnabled) }
        )
    }

    @VisibleForTesting
    fun onAlertSynchronized(type: Type, isAlertingEnabled: Boolean) {
        // The map already holds the new value from onAlertActivated, so only this type's row is
        // redrawn.
        view.requestUpdateSuccess(type, isAlertingEnabled)
        updateView(type)
    }

    @VisibleForTesting
    fun onAlertSynchronizationFailed(type: Type, oldAlertingEnabled: Boolean) {
        // Restore the previous alerting status in case of a failure
        alerts?.get(type)?.let { alert ->
            val filtered = alert.copy(activate = oldAlertingEnabled)
            // copy keeps the rest of the alert and restores only the activate flag.
            alerts?.put(filtered.type, filtered)
        }

        // Notify the user and update the current view state
        view.requestUpdateFailure(type)
        updateView(type)
    }

    @VisibleForTesting
    fun updateView() {
        // The view is cleared first, so types missing from the map stay blank. A null map leaves
        // only the reset.
        view.resetView()
        alerts?.entries?.forEach {
            updateView(it.key)
        }
    }

    @VisibleForTesting
    fun updateView(type: Type) {
        // Get the alert and whether the user is signed in or not
        val alert = alerts?.get(type)

        val isSignedIn = view.isConnected()

        // The alert's own state is used only when the user is signed in and both favorite addresses are set
        val activationState = if (isSignedIn && hasFavoriteAddresses(type)) alert?.activate ?: false else true

        view.setInfoActivate(type, alert?.activate ?: false, activationState)

        // Retrieve alert addresses from favorites, if they have been received and stored
        val favorites = favoriteRepository.favorites
        // Favorites are matched to the alert by uuid. If the favorites are not loaded yet, both
        // addresses are null and the button is disabled.
        val from = favorites?.firstOrNull { it.uuid == alert?.fromFavoriteId }
        val to = favorites?.firstOrNull { it.uuid == alert?.toFavoriteId }

        // Enable the button only if both addresses are available and the user is signed in
        val fromAddress = from?.address
        val toAddress = to?.address
        // Here an empty address still counts as available. hasFavoriteAddresses, by contrast,
        // rejects empty addresses.
        val enable = view.isConnected() && fromAddress != null && toAddress != null
        view.setAddress(type, addressStart = fromAddress, addressEnd = toAddress, isAlertAvailable = enable)

        // Format the days and times of the alert
        val (days, times) = formatDateTime(alert)
        // A missing transport mode is shown as an empty title.
        view.setInfo(type, dayTitle = days, timesTitle = times, transportTitle = alert?.transportMode ?: "")
    }

    @VisibleForTesting
    fun formatDateTime(alert: Alert?): Pair<String, String> {
        // Ensure that non-null dates and times are available
        val days = alert?.let {
            // With a null alert, the let block is skipped and orEmpty turns the result into an
            // empty string. Each half of the pair is formatted on its own this way.
            AlertingDateUtils.getFormattedDaysOfWeek(it)
        }.orEmpty()

        val times = alert?.let {
            AlertingDateUtils.getFormattedTimesForAlerting(it)
        }.orEmpty()

        return days to times
    }

    /**
     * Returns true only when both the from and to favorites are found and have non-empty
     * addresses. A missing alert or unloaded favorites gives false.
     */
    private fun hasFavoriteAddresses(type: Type): Boolean {
        val alert = alerts?.get(type)
        val favorites = favoriteRepository.favorites
        val from = favorites?.firstOrNull { it.uuid == alert?.fromFavoriteId }
        val to = favorites?.firstOrNull { it.uuid == alert?.toFavoriteId }
        return from?.address.isNullOrEmpty().not() && to?.address.isNullOrEmpty().not()
    }
}
