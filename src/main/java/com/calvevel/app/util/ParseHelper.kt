/*
 * Sets up the Parse SDK and keeps the current ParseInstallation in step with the signed-in user
 * and the Firebase messaging token. Dependencies come lazily from
 * AuthenticationServicesUglyWrapper through uglyInject, so they are read only when an installation
 * is first updated. Every save variant goes through save(callback). That method writes or removes
 * the user id on the installation, fetches the Firebase token asynchronously, then saves in the
 * background and reports through the callback. The Rx save, disconnectUser and the suspend connect
 * and disconnect functions wrap that same path. They add logging, the shared subscription field or
 * a coroutine continuation.
 */
package com.calvevel.app.util

import android.content.Context
import android.util.Log
import com.google.firebase.messaging.FirebaseMessaging
import com.calvevel.account.model.AuthenticationConfiguration
import com.calvevel.account.model.UserDataConfiguration
import com.calvevel.account.repository.alert.IAlertRepository
import com.calvevel.account.repository.favorite.IFavoriteRepository
import com.calvevel.account.repository.preference.IPreferenceRepository
import com.calvevel.account.repository.user.IUserRepository
import com.calvevel.account.service.AuthenticationService
import com.calvevel.account.service.UserDataService
import com.calvevel.app.R
import com.calvevel.app.alerting.AlertingNotificationManager
import com.calvevel.app.useraccount.AuthenticationServicesUglyWrapper
import com.calvevel.app.useraccount.data.AccountCustomizationPreferencesDataSource
import com.calvevel.services.utils.PlatformConfig
import com.calvevel.utils.Logger
import com.parse.Parse
import com.parse.ParseException
import com.parse.ParseInstallation
import com.parse.SaveCallback
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

object ParseHelper {
    /**
     * Application id given to the Parse configuration builder, together with the server URL from
     * PlatformConfig and the client key resource.
     */
    private const val parseAppId = "parse"

    /**
     * Resolved on first access of authenticationService, which happens only when
     * updateInstallation evaluates its default arguments.
     */
    private val authServiceLazy = uglyInject<AuthenticationService>()
    private val authenticationService: AuthenticationService
        get() = authServiceLazy.value

    private val userRepositoryLazy = uglyInject<IUserRepository>()
    private val userRepository: IUserRepository
        get() = userRepositoryLazy.value

    private const val gcmPushType = "gcm"

    private const val userIdKey = "calvevel_user_id"

    /**
     * Holds the Rx subscription of the latest disconnectUser call, so a new call can dispose of a
     * pending one first.
     */
    private var subscription: Disposable? = null

    // Lazily resolves the dependency of type T from AuthenticationServicesUglyWrapper
    private inline fun <reified T : Any> uglyInject(): Lazy<T> = lazy {
        val wrapper = AuthenticationServicesUglyWrapper
        // The match is on the exact KClass, so a subtype or unlisted type reaches the error
        // branch. That branch throws IllegalStateException when the lazy value is first read, not
        // when uglyInject is called.
        when (T::class) {
            AuthenticationService::class -> wrapper.authenticationService as T
            UserDataService::class -> wrapper.userDataService as T
            AuthenticationConfiguration::class -> wrapper.authConfiguration as T
            UserDataConfiguration::class -> wrapper.userConfiguration as T
            IUserRepository::class -> wrapper.userRepository as T
            IFavoriteRepository::class -> wrapper.favoriteRepository as T
            IAlertRepository::class -> wrapper.alertRepository as T
            IPreferenceRepository::class -> wrapper.preferencesRepository as T
            AccountCustomizationPreferencesDataSource::class -> wrapper.account as T
            else -> error("Unable to inject the following type : ${T::class.java.simpleName}")
        }
    }

    @JvmStatic
    fun initialize(context: Context) {
        // The local datastore is enabled before Parse.initialize, the order the Parse SDK expects.
        Parse.enableLocalDatastore(context)
        // A RuntimeException from initialization is only logged and never rethrown to the caller.
        try {
            Parse.initialize(
                Parse.Configuration.Builder(context)
                    .applicationId(parseAppId)
                    .server(PlatformConfig.urlParse)
                    .clientKey(context.getString(R.string.parse_client_key))
                    .maxRetries(3)
                    .build()
            )
        } catch (e: RuntimeException) {
            Logger.e("Unable to initialize Parse : ${e.message}")
        }
    }

    @JvmStatic
    fun reset(context: Context) {
        try {
            // destroy is looked up by name on the Parse class and made accessible through
            // reflection. Any failure here or in reinitializing is logged rather than thrown.
            val destroy = Parse::class.java.getDeclaredMethod("destroy")
            destroy.isAccessible = true
            destroy.invoke(Any())
            Thread.sleep(500)
            initialize(context)
        } catch (e: Exception) {
            Logger.e("Failed Reset Parse ${e.message}")
        }
    }

    /**
     * Runs the callback-based save on a new thread. The Observable emits Unit when
     * saveInstallation returns, which is once the token request has started, not once the
     * installation is stored. The save outcome itself reaches only logSaveResult.
     */
    @JvmStatic
    fun save(): Observable<Unit> = Observable.fromCallable { saveInstallation() }
        .subscribeOn(Schedulers.newThread())

    @JvmStatic
    fun save(callback: SaveCallback) {
        // A null current installation is reported to the callback as a ParseException rather than
        // thrown.
        val installation = ParseInstallation.getCurrentInstallation()
        if (installation != null) {
            // The user id is applied before the token is fetched, so both changes go out in the
            // same saveInBackground.
            updateInstallation(installation)
            // Fetch the Firebase token to store it as the installation's device token
            FirebaseMessaging.getInstance().token
                .addOnSuccessListener {
                    applyTokenAndSave(installation, callback, it)
                }
                .addOnFailureListener {
                    onFirebaseTokenFailure(callback, it)
                }
                .addOnCanceledListener {
                    onFirebaseTokenCanceled(callback)
                }
        } else {
            callback.done(ParseException(Exception("Can't initialize ParseInstallation")))
        }
    }

    @JvmStatic
    private fun onFirebaseTokenFailure(
        callback: SaveCallback,
        it: Exception
    ) {
        callback.done(ParseException(Exception("Firebase token not retrieved : ${it.message}")))
    }

    @JvmStatic
    private fun onFirebaseTokenCanceled(callback: SaveCallback) {
        callback.done(ParseException(Exception("Firebase token not retrieved")))
    }

    @JvmStatic
    private fun applyTokenAndSave(
        installation: ParseInstallation,
        callback: SaveCallback,
        token: String?
    ) {
        Logger.d("Firebase id (ParseInstallation.deviceToken: $token)")
        // Each field is assigned only when it differs from the current value, so an unchanged
        // token or push type is not set again.
        if (installation.deviceToken != token) installation.deviceToken = token
        if (installation.pushType != gcmPushType) installation.pushType = gcmPushType
        installation.saveInBackground(callback)
    }

    private fun saveInstallation() {
        save { logSaveResult(it) }
    }

    /**
     * The default arguments read the current user id and login state at call time. The first call
     * here therefore triggers resolution of the lazily injected repository and service.
     */
    private fun updateInstallation(
        installation: ParseInstallation,
        userId: String? = userRepository.user?.id,
        loggedIn: Boolean = authenticationService.authenticationState.isLoggedIn
    ) {
        setUserIdOnInstallation(installation, userId, loggedIn)
    }

    private fun setUserIdOnInstallation(
        installation: ParseInstallation,
        userId: String?,
        loggedIn: Boolean
    ) {
        // A logged-out user with id "42" and a logged-in user with an empty id both have the key
        // removed. Only a logged-in user with a non-empty id gets it written.
        if (userId.isNullOrEmpty() || !loggedIn) {
            installation.remove(userIdKey)
        } else {
            Logger.d("ParseInstallation $userIdKey: $userId")
            if (userId != installation.getString(userIdKey)) installation.put(userIdKey, userId)
        }
    }

    @JvmStatic
    private fun logSaveResult(e: ParseException?) {
        if (e == null) Logger.d("Successfully saved installation.") else Logger.e("Failed to save installation:\n${Log
            .getStackTraceString(e)}")
    }

    @JvmStatic
    fun disconnectUser(context: Context) {
        // Disposing of the previous subscription first means only the latest disconnect save is
        // tracked.
        subscription?.dispose()
        subscription = save().subscribe(
            ::onUserDisconnected,
            ::onDisconnectError,
            ::disposeSubscription
        )
        // Runs right after subscribing, without waiting for the installation save to finish.
        AlertingNotificationManager.deleteChannelAlerting(context)
    }

    @JvmStatic
    private fun onUserDisconnected(it: Unit?) {
        Logger.d("User disconnected from Parse")
    }

    @JvmStatic
    private fun onDisconnectError(it: Throwable) {
        Logger.e("Error while disconnecting user from Parse : ${it.message}")
        subscription?.dispose()
    }

    /**
     * Called on completion, as onDisconnectError is on failure, so the stored subscription is
     * disposed of on either outcome.
     */
    @JvmStatic
    private fun disposeSubscription() {
        subscription?.dispose()
    }

    suspend fun connectParse() {
        // Suspends until the SaveCallback resumes the continuation, either with Unit or with the
        // ParseException, which connectParse then rethrows.
        suspendCoroutine<Unit> {
            save(ConnectParseCallback(it))
        }
    }

    suspend fun disconnectParse(context: Context) {
        suspendCoroutine<Unit> {
            save(DisconnectParseCallback(it))
            // Runs inside the suspend block right after the save is started, before the callback
            // resumes the continuation.
            AlertingNotificationManager.deleteChannelAlerting(context)
        }
    }
}

/**
 * Turns a Parse SaveCallback result into a coroutine resumption. A continuation can be resumed
 * only once, so done must not be invoked twice for one instance.
 */
class ConnectParseCallback(private val continuation: Continuation<Unit>) : SaveCallback {

    override fun done(e: ParseException?) {
        if (e == null) {
            Logger.d("Successfully saved installation.")
            continuation.resume(Unit)
        } else {
            Logger.e("connectParse Failed to save installation:\n${Log
                .getStackTraceString(e)}")
            continuation.resumeWithException(e)
        }
    }
}

/**
 * Same bridge as ConnectParseCallback, used by disconnectParse, and differing only in its log
 * messages.
 */
class DisconnectParseCallback(private val continuation: Continuation<Unit>) : SaveCallback {

    override fun done(e: ParseException?) {
        if (e == null) {
            Logger.d("User disconnected from Parse")
            continuation.resume(Unit)
        } else {
            Logger.e("disconnectParse Error while disconnecting user from Parse : ${e.message}")
            continuation.resumeWithException(e)
        }
    }
}
