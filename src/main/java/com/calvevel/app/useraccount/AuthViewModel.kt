/*
 * Holds the signed-in user's profile, favorites, alerts and preferences as LiveData, each mirrored
 * into an injected repository that also seeds its starting value. Fetches and edits go through
 * userDataService, then write the result to the repository and then to the matching LiveData.
 * Public actions wrap suspend work in stateLiveData, which returns a LiveData that starts in
 * Progress and runs the work on the main dispatcher. For the ViewModel's whole life, the init
 * block reacts to each authentication state emitted by authenticationService, and loginState is
 * derived from the same flow.
 */
package com.calvevel.app.useraccount

import android.app.Application
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import com.calvevel.account.model.Alert
import com.calvevel.account.model.AuthenticationConfiguration
import com.calvevel.account.model.Favorite
import com.calvevel.account.model.Preferences
import com.calvevel.account.model.User
import com.calvevel.account.model.UserDataConfiguration
import com.calvevel.account.repository.alert.IAlertRepository
import com.calvevel.account.repository.favorite.IFavoriteRepository
import com.calvevel.account.repository.preference.IPreferenceRepository
import com.calvevel.account.repository.user.IUserRepository
import com.calvevel.account.service.AuthenticationService
import com.calvevel.account.service.UserDataService
import com.calvevel.account.utils.extension.createAlert
import com.calvevel.account.utils.extension.createFavorite
import com.calvevel.account.utils.extension.fetchAlerts
import com.calvevel.account.utils.extension.fetchFavorites
import com.calvevel.account.utils.extension.fetchPreferences
import com.calvevel.account.utils.extension.fetchUserData
import com.calvevel.account.utils.extension.prepareForLogin
import com.calvevel.account.utils.extension.updateAlert
import com.calvevel.account.utils.extension.updateFavorite
import com.calvevel.account.utils.extension.updatePreferences
import com.calvevel.app.useraccount.data.AccountCustomizationPreferencesDataSource
import com.calvevel.app.useraccount.data.State
import com.calvevel.utils.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlin.jvm.JvmOverloads
import kotlin.reflect.KClass

class AuthViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Handles the account customization.
     */
    internal val calvevelCustomizationUseCase = CalvevelCustomizationUseCase(authViewModel = this)

    internal val authenticationService by uglyInject<AuthenticationService>()

    internal val userDataService by uglyInject<UserDataService>()

    private val userRepository by uglyInject<IUserRepository>()
    internal val favoriteRepository by uglyInject<IFavoriteRepository>()
    internal val alertRepository by uglyInject<IAlertRepository>()
    private val preferencesRepository by uglyInject<IPreferenceRepository>()

    /**
     * Maps each emitted authentication state to its logged-in flag; asLiveData collects the flow
     * only while the LiveData has active observers.
     */
    private val loginState: LiveData<Boolean> =
            authenticationService.authenticationStateFlow.map { it.isLoggedIn }.asLiveData()
    /**
     * Seeded from the repository cache, so observers get the cached user before any fetch; exposed
     * read-only through getUserInfo.
     */
    private val userInfo = MutableLiveData<User?>(userRepository.user)
    /**
     * Unlike userInfo and preferences, favorites and alerts are public and mutable.
     */
    val favorites = MutableLiveData<List<Favorite>?>(favoriteRepository.favorites)
    val alerts = MutableLiveData<List<Alert>?>(alertRepository.alert)
    private val preferences = MutableLiveData<Preferences?>(preferencesRepository.preferences)

    init {
        // Reload or clear the user data whenever the authentication state changes
        viewModelScope.launch {
            // Runs for the ViewModel's whole life; every emitted state sends the customisation and
            // reloads, or resets the cached data, then updates Parse, the AirShip profile and the options.
            authenticationService.authenticationStateFlow.collect(AuthStateCollector(this@AuthViewModel, application))
        }
    }

    /**
     * Authentication configuration, resolved through [AuthenticationServicesUglyWrapper].
     */
    val configuration: AuthenticationConfiguration
        get() {
            // Because type is fixed to AuthenticationConfiguration::class, the when resolves to
            // the wrapper's authConfiguration, cast to AuthenticationConfiguration.
            val wrapper = AuthenticationServicesUglyWrapper
            val type: KClass<*> = AuthenticationConfiguration::class
            return when (type) {
                AuthenticationService::class -> wrapper.authenticationService as AuthenticationConfiguration
                UserDataService::class -> wrapper.userDataService as AuthenticationConfiguration
                AuthenticationConfiguration::class -> wrapper.authConfiguration as AuthenticationConfiguration
                UserDataConfiguration::class -> wrapper.userConfiguration as AuthenticationConfiguration
                IUserRepository::class -> wrapper.userRepository as AuthenticationConfiguration
                IFavoriteRepository::class -> wrapper.favoriteRepository as AuthenticationConfiguration
                IAlertRepository::class -> wrapper.alertRepository as AuthenticationConfiguration
                IPreferenceRepository::class -> wrapper.preferencesRepository as AuthenticationConfiguration
                AccountCustomizationPreferencesDataSource::class -> wrapper.account as AuthenticationConfiguration
                else -> error("Unable to inject the following type : ${AuthenticationConfiguration::class.java.simpleName}")
            }
        }

    val accessToken get() = authenticationService.accessToken

    /**
     * Each load has its own try, so a failure in one does not stop the rest. The loads run in
     * order: user, favorites, alerts, preferences. Errors are logged with their stack trace and
     * never rethrown. loadFavorites, loadAlerts and loadPreferences call setValue, so this must
     * run on the main thread.
     */
    internal suspend fun refreshAllUserData() {
        try {
            loadUser()
        } catch (e: Exception) {
            Logger.e("Failed to fetch user info:\n${Log.getStackTraceString(e)}")
        }

        try {
            loadFavorites()
        } catch (e: Exception) {
            Logger.e("Failed to fetch favorites:\n${Log.getStackTraceString(e)}")
        }

        try {
            loadAlerts()
        } catch (e: Exception) {
            Logger.e("Failed to fetch alerts:\n${Log.getStackTraceString(e)}")
        }

        try {
            loadPreferences()
        } catch (e: Exception) {
            Logger.e("Failed to fetch preferences:\n${Log.getStackTraceString(e)}")
        }
    }

    fun getLoginState(): LiveData<Boolean> = loginState
    fun getUserInfo(): LiveData<User?> = userInfo
    fun getPreferences(): LiveData<Preferences?> = preferences

    /**
     * it is the LiveData that stateLiveData returns; the action gets it and this ViewModel so it
     * can post states to it.
     */
    fun createAlert(alert: Alert): LiveData<State<Alert>> =
            stateLiveData { CreateAlertAction(it, this, alert)() }

    fun createFavorite(favorite: Favorite): LiveData<State<Favorite>> =
            stateLiveData { CreateFavoriteAction(it, this, favorite)() }

    fun deleteAlerts(): LiveData<State<Unit>> =
            stateLiveData { DeleteAlertsAction(it, this)() }

    fun deleteFavorite(favorite: Favorite): LiveData<State<Unit>> =
            stateLiveData { DeleteFavoriteStateLiveData(it, this, favorite).execute() }

    fun fetchAlerts(): LiveData<State<List<Alert>>> =
            stateLiveData { FetchAlertsStateLiveData(it, this).execute() }


    fun fetchFavorites(): LiveData<State<List<Favorite>>> =
            stateLiveData { FetchFavoritesStateLiveData(it, this).execute() }

    fun fetchPreferences(): LiveData<State<Preferences>> =
            stateLiveData { FetchPreferencesStateLiveData(it, this).execute() }

    fun fetchUserInfo(): LiveData<State<User>> =
            stateLiveData { FetchUserInfoStateLiveData(it, this).execute() }

    fun login(): LiveData<State<Unit>> =
            stateLiveData { loginStateBlock(it, this) }

    /**
     * Passes the activity to the prepareForLogin extension on authenticationService.
     */
    fun prepareForAuthentication(activity: AppCompatActivity) {
        authenticationService.prepareForLogin(activity)
    }


    /**
     * JvmOverloads adds a no-argument overload for Java callers that passes forceRefresh as false.
     */
    @JvmOverloads
    fun refreshSession(forceRefresh: Boolean = false): LiveData<State<String>> =
            stateLiveData { refreshSessionStateBlock(it, this, forceRefresh) }

    /**
     * Copies the cached list, or starts an empty one if there is no cache, and appends the alert
     * the server returned. For example, a null cache becomes a one-item list. setValue requires
     * the main thread.
     */
    suspend fun suspendedCreateAlert(alert: Alert): Alert {
        val newAlert = userDataService.createAlert(alert)
        val list = alertRepository.alert?.toMutableList() ?: mutableListOf()
        list.add(newAlert)
        alertRepository.alert = list
        alerts.value = list
        return newAlert
    }

    suspend fun suspendedCreateFavorites(favorite: Favorite): Favorite {
        val newFavorite = userDataService.createFavorite(favorite)
        val list = favoriteRepository.favorites?.toMutableList() ?: mutableListOf()
        list.add(newFavorite)
        favoriteRepository.favorites = list
        // postValue may be called from any thread, but observers get the list later on the main
        // thread, not before this returns.
        favorites.postValue(list)
        return newFavorite
    }

    /**
     * Replaces the cached entry that has the same uuid as the server's result. For example,
     * [a(uuid1), b(uuid2)] updated with uuid2 becomes [a, updated]. If no uuid matches, index is
     * -1 and the list is stored and emitted unchanged. A null cache is stored as an empty list.
     */
    suspend fun suspendedUpdateAlert(alert: Alert): Alert {
        val updatedAlert = userDataService.updateAlert(alert)
        val list = alertRepository.alert?.toMutableList() ?: mutableListOf()
        val index = list.indexOfFirst { it.uuid == updatedAlert.uuid }
        if (index >= 0 && index < list.size) list[index] = updatedAlert
        alertRepository.alert = list
        alerts.value = list
        return updatedAlert
    }

    /**
     * Same uuid-based replacement as suspendedUpdateAlert, but emitted with postValue instead of
     * setValue.
     */
    suspend fun suspendedUpdateFavorites(favorite: Favorite): Favorite {
        val updatedFavorite = userDataService.updateFavorite(favorite)
        val list = favoriteRepository.favorites?.toMutableList() ?: mutableListOf()
        val index = list.indexOfFirst { it.uuid == updatedFavorite.uuid }
        if (index >= 0 && index < list.size) list[index] = updatedFavorite
        favoriteRepository.favorites = list

        favorites.postValue(list)
        return updatedFavorite
    }

    /**
     * The server's returned preferences replace both the cache and the LiveData; this.preferences
     * is needed because the parameter shadows the field.
     */
    suspend fun suspendedUpdatePreferences(preferences: Preferences): Preferences {
        val updatedPrefs = userDataService.updatePreferences(preferences)

        preferencesRepository.preferences = updatedPrefs
        this.preferences.value = updatedPrefs

        return updatedPrefs
    }

    fun updateAlert(alert: Alert): LiveData<State<Alert>> =
        stateLiveData { updateAlertInline(it, this, alert) }

    fun updateFavorite(favorite: Favorite): LiveData<State<Favorite>> =
            stateLiveData { updateFavoriteInline(it, this, favorite) }

    fun updatePreferences(preferences: Preferences): LiveData<State<Preferences>> =
            stateLiveData { updatePreferencesInline(it, this, preferences) }

    // region internal fetch and LiveData update

    internal suspend fun loadAlerts(): List<Alert> {
        val list = userDataService.fetchAlerts()
        alertRepository.alert = list
        alerts.value = list
        return list
    }

    internal suspend fun loadFavorites(): List<Favorite> {
        val list = userDataService.fetchFavorites()
        favoriteRepository.favorites = list
        favorites.value = list
        return list
    }

    internal suspend fun loadPreferences(): Preferences {
        val loadedPreferences = userDataService.fetchPreferences()
        preferencesRepository.preferences = loadedPreferences
        preferences.value = loadedPreferences
        return loadedPreferences
    }

    /**
     * Unlike the other loads, this uses postValue, so it does not need the main thread, but
     * observers see the user only after the posted value is dispatched.
     */
    internal suspend fun loadUser(): User {
        val user = userDataService.fetchUserData()

        userRepository.user = user
        userInfo.postValue(user)

        return user
    }

    // endregion

    fun clearUserData() {
        userRepository.user = null
        userInfo.postValue(null)

        favoriteRepository.favorites = null
        favorites.postValue(null)

        alertRepository.alert = null
        alerts.postValue(null)
    }

    /**
     * The block posts Success or Error, then Complete.
     */
    private inline fun <T> stateLiveData(crossinline function: suspend (MutableLiveData<State<T>>) -> Unit): LiveData<State<T>> =
            MutableLiveData<State<T>>(State.Progress()).apply {
                // Runs in viewModelScope, so the work is cancelled when the ViewModel is cleared.
                // The Main dispatcher makes setValue on the returned LiveData legal.
                viewModelScope.launch(Dispatchers.Main) {
                    try {
                        function(this@apply)
                    } catch (e: Exception) {
                        // Any Exception that escapes the block replaces the current state with
                        // State.Error wrapping it.
                        value = State.Error(e)
                    }
                }
            }

    /**
     * Reads the current state synchronously, while getLoginState gives the observable version.
     */
    fun isLoggedIn() = authenticationService.authenticationState.isLoggedIn

    companion object {
        /**
         * Returns the first favorite whose type matches, or null if the list is empty or has no
         * match.
         */
        fun getFavoriteByType(favorites: List<Favorite>, type: Favorite.Type): Favorite? {
            return favorites.firstOrNull { it.type == type }
        }
    }

    /**
     * Runs the customization use case only when the current state is logged in; otherwise it only
     * logs at debug level and returns.
     */
    suspend fun handleCustomization() {
        if (isLoggedIn()) {
            calvevelCustomizationUseCase.handle()
        } else {
            Logger.d("User should be logged to handle customization")
        }
    }
}
