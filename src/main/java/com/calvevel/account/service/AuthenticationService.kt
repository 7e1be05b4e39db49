/*
 * Runs an OpenID Connect login, token refresh and logout on top of AppAuth, saving the AppAuth
 * state through a repository and publishing it as a StateFlow. Callers first pass activity-result
 * launchers to prepareForLogin and prepareForLogout, call login or logout, and route each
 * launcher's result to handleLoginActivityResult or handleLogoutActivityResult. Login fetches the
 * issuer's discovery document, creates a fresh AuthState, opens the authorization intent, parses
 * the returned code and exchanges it for tokens before calling the stored callback. After each
 * change to the state it is saved and then published through publishState, and a non-null callback
 * field marks a login or logout as pending.
 */
package com.calvevel.account.service

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

import com.calvevel.account.model.AuthenticationConfiguration
import com.calvevel.account.model.AuthenticationState
import com.calvevel.account.repository.authentication.AuthStateRepository
import com.calvevel.account.repository.authentication.IAuthStateRepository
import com.calvevel.account.utils.exception.LoginCanceled
import com.calvevel.account.utils.exception.LoginInProgress
import com.calvevel.account.utils.exception.LoginUnknownError
import com.calvevel.account.utils.exception.LogoutCanceled
import com.calvevel.account.utils.exception.LogoutInProgress
import com.calvevel.account.utils.exception.LogoutUnknownError
import com.calvevel.account.utils.exception.MissingAccessToken
import com.calvevel.account.utils.exception.MissingConfiguration
import com.calvevel.account.utils.exception.MissingIdToken
import com.calvevel.account.utils.exception.PrepareForLoginNotCalled
import com.calvevel.account.utils.exception.PrepareForLogoutNotCalled
import com.calvevel.account.utils.exception.SessionExpired

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationService
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.EndSessionRequest
import net.openid.appauth.EndSessionResponse
import net.openid.appauth.ResponseTypeValues

/**
 * The repository and configuration have production defaults; the issuer in the configuration
 * decides whether a saved state is kept at startup.
 */
class AuthenticationService(
    application: Application,
    private val scope: CoroutineScope = CoroutineScope(Job() + Dispatchers.IO),
    private val stateRepository: IAuthStateRepository = AuthStateRepository(application),
    private val configuration: AuthenticationConfiguration = AuthenticationConfiguration.Prod
) {

    companion object {
        internal const val TAG = "AuthViewModel"

        internal const val SCOPE_OPENID = "openid"
        internal const val SCOPE_EMAIL = "email"
        internal const val SCOPE_PROFILE = "profile"
        /**
         * Joins the scopes with single spaces, giving "openid email profile", the space-separated
         * form the OAuth scope parameter uses.
         */
        internal const val SCOPE_OPENID_EMAIL_PROFILE = "$SCOPE_OPENID $SCOPE_EMAIL $SCOPE_PROFILE"

        internal const val PROMPT_LOGIN = "login"

        /**
         * Sent as the OpenID Connect prompt parameter, which asks the provider to show its login
         * screen even when it already has a session.
         */
        internal const val LOGIN_PROMPT_VALUE = PROMPT_LOGIN
    }

    /**
     * Holds the pair of handlers for one pending flow until its result arrives.
     */
    data class Callback(val success: () -> Unit, val error: (Exception) -> Unit)

    /**
     * Kotlin runs initializers in declaration order, so this runs before authState is read from
     * the repository below; a state saved under another issuer is cleared first and the service
     * starts logged out.
     */
    init {
        if (stateRepository.issuer != configuration.issuer) {
            stateRepository.issuer = configuration.issuer
            stateRepository.state = null
        }
    }

    /**
     * While the user counts as logged in the error passes through unchanged; otherwise it is
     * wrapped in SessionExpired.
     */
    private fun wrapSessionError(exception: Exception): Exception {
        return if (authenticationState.isLoggedIn) exception else SessionExpired(exception)
    }

    /**
     * Created lazily, on the first token request or intent it is needed for.
     */
    private val authorizationService: AuthorizationService by lazy { AuthorizationService(application) }

    private fun startLogin(
        request: ActivityResultLauncher<Intent>, success: () -> Unit, error: (Exception) -> Unit = {}
    ) {
        try {
            // Set before the asynchronous discovery fetch so a second login call meanwhile gets
            // LoginInProgress; each failure path below clears it so a retry is allowed.
            loginCallback = Callback(success, error)
            AuthorizationServiceConfiguration.fetchFromIssuer(Uri.parse(configuration.issuer)) { serviceConfiguration, ex ->
                if (ex != null) {
                    loginCallback = null
                    error(ex)
                } else if (serviceConfiguration == null) {
                    loginCallback = null
                    error(MissingConfiguration())
                } else {
                    // Discovery succeeded; that method stores the same handlers again and opens
                    // the browser.
                    launchAuthorizationRequest(serviceConfiguration, request, success, error)
                }
            }
        } catch (e: Exception) {
            loginCallback = null
            error(e)
        }
    }

    /**
     * Updates the AuthState with the token response or error, saves and publishes it, and only
     * then ends the login by calling the stored callback. If both response and exception are null,
     * no handler runs but the callback is still cleared.
     */
    private fun exchangeAuthorizationCode(authorization: AuthorizationResponse) {
        authorizationService.performTokenRequest(authorization.createTokenExchangeRequest()) { response, exception ->
            authState?.update(response, exception)
            stateRepository.state = authState
            publishState(mutableAuthenticationStateFlow, authState)
            if (exception != null) {
                loginCallback?.error?.invoke(exception)
            } else if (response != null) {
                loginCallback?.success?.invoke()
            }
            loginCallback = null
        }
    }

    fun refresh(
        forceRefresh : Boolean = false,
        success: (accessToken: String, idToken: String) -> Unit, error: (Exception) -> Unit
    ) {
        // With false, any pending refresh flag is cleared, and AppAuth refreshes only if it
        // considers the access token expired. When no state exists, the session has expired.
        val authState = authState ?: return error(wrapSessionError(MissingAccessToken()))
        // True forces AppAuth to refresh even when the access token is still valid.
        authState.setNeedsTokenRefresh(forceRefresh)
        // The state is saved and published in the callback because AppAuth may have replaced the
        // tokens during the refresh.
        authState.performActionWithFreshTokens(authorizationService) { accessToken, idToken, ex ->
            stateRepository.state = authState
            publishState(mutableAuthenticationStateFlow, authState)
            // Errors are checked in order: an AppAuth error first, then a missing access token,
            // then a missing ID token; each is wrapped by wrapSessionError.
            val exception =
                ex?.let { wrapSessionError(it) } ?: if (accessToken == null) wrapSessionError(MissingAccessToken()) else if (idToken == null) wrapSessionError(MissingIdToken()) else null
            if (exception == null) {
                // Both tokens are non-null here, since the exception is null only when both were
                // present.
                success(accessToken!!, idToken!!)
            } else {
                error(exception)
            }
        }
    }

    private fun launchAuthorizationRequest(
        config: AuthorizationServiceConfiguration,
        request: ActivityResultLauncher<Intent>,
        success: () -> Unit,
        error: (Exception) -> Unit = {}
    ) {
        // Replaces any earlier AuthState with an empty one bound to the discovered configuration,
        // so older tokens are dropped and published as such before the browser opens.
        authState = AuthState(config)
        stateRepository.state = authState
        publishState(mutableAuthenticationStateFlow, authState)

        loginCallback = Callback(success, error)

        val redirectUri = Uri.parse(configuration.redirectUrl)
        // Builds an authorization-code request for the configured client and redirect URL, with
        // the openid, email and profile scopes and prompt=login.
        val authRequest =
            AuthorizationRequest.Builder(config, configuration.clientId, ResponseTypeValues.CODE, redirectUri)
                .setScope(SCOPE_OPENID_EMAIL_PROFILE)
                .setPrompt(LOGIN_PROMPT_VALUE).build()

        val authIntent = authorizationService.getAuthorizationRequestIntent(authRequest)
        request.launch(authIntent)
    }

    private fun startLogout(
        request: ActivityResultLauncher<Intent>, success: () -> Unit, error: (Exception) -> Unit = {}
    ) {
        // Logout needs the discovery configuration and ID token from the current AuthState; with
        // no state, the configuration check fails first.
        val config = authState?.authorizationServiceConfiguration
        val redirectUri = Uri.parse(configuration.redirectUrl)
        val idToken = authState?.idToken

        when {
            config == null -> {
                error(MissingConfiguration())
            }

            redirectUri == null -> {
                error(MissingAccessToken())
            }

            idToken == null -> {
                error(MissingIdToken())
            }

            else -> {
                // Stored only once every check has passed, so a failed precondition does not leave
                // logout marked as pending.
                logoutCallback = Callback(success, error)

                // The ID token is sent as id_token_hint and the configured redirect URL as the
                // post-logout redirect.
                val endSessionRequest = EndSessionRequest.Builder(config).setIdTokenHint(idToken)
                    .setPostLogoutRedirectUri(redirectUri).build()
                val endSessionIntent = authorizationService.getEndSessionRequestIntent(endSessionRequest)
                request.launch(endSessionIntent)
            }
        }
    }

    val accessToken: String? get() = authState?.accessToken

    /**
     * Read after the init block has possibly cleared the saved state.
     */
    private var authState: AuthState? = stateRepository.state

    /**
     * Seeded from the loaded state; publishState compares with this value and emits only when they
     * differ.
     */
    private val mutableAuthenticationStateFlow = MutableStateFlow(AuthenticationState(authState)).also {
        publishState(it, authState)
    }

    val authenticationState : AuthenticationState get() = authenticationStateFlow.value

    val authenticationStateFlow: StateFlow<AuthenticationState> get() = mutableAuthenticationStateFlow

    /**
     * Null until prepareForLogin or prepareForLogout is called; login and logout report the
     * Prepare...NotCalled errors until then.
     */
    private var loginLauncher: ActivityResultLauncher<Intent>? = null
    private var logoutLauncher: ActivityResultLauncher<Intent>? = null

    private var loginCallback: Callback? = null
    private var logoutCallback: Callback? = null

    internal fun getContract() = ActivityResultContracts.StartActivityForResult()

    val idToken: String? get() = authState?.idToken

    internal fun handleLoginActivityResult(result: ActivityResult) {
        val data = result.data
        // Only an OK result with data is parsed; anything else ends the login with LoginCanceled
        // or LoginUnknownError.
        if (result.resultCode == Activity.RESULT_OK && data != null) {
            val ex = AuthorizationException.fromIntent(data)
            val authorization = AuthorizationResponse.fromIntent(data)
            // Does nothing when no AuthState exists; otherwise it records the authorization
            // response or error before saving.
            authState?.update(authorization, ex)
            stateRepository.state = authState
            publishState(mutableAuthenticationStateFlow, authState)
            if (ex != null) {
                loginCallback?.error?.invoke(ex)
            } else {
                // Returning here skips the clearing at the end, so the callback stays pending for
                // the token exchange.
                if (authorization != null) {
                    exchangeAuthorizationCode(authorization)
                }
                // The callback stays pending until the token exchange has completed
                return
            }
        } else {
            // Copied locally so the handler is read once before the field is cleared below.
            val loginCallback = loginCallback
            if (result.resultCode == Activity.RESULT_CANCELED) {
                loginCallback?.error?.invoke(LoginCanceled())
            } else {
                loginCallback?.error?.invoke(LoginUnknownError())
            }
        }
        // Clears the flow so a new login can start.
        loginCallback = null
    }

    internal fun handleLogoutActivityResult(result: ActivityResult) {
        val data = result.data
        if (result.resultCode == Activity.RESULT_OK && data != null) {
            val exception = AuthorizationException.fromIntent(data)
            val response = EndSessionResponse.fromIntent(data)
            // The state is dropped on every OK result with data, even when the provider returned
            // an error.
            authState = null
            stateRepository.state = authState
            publishState(mutableAuthenticationStateFlow, authState)
            if (exception != null) {
                logoutCallback?.error?.invoke(exception)
            } else if (response != null) {
                logoutCallback?.success?.invoke()
            }
        } else {
            val logoutCallback = logoutCallback
            if (result.resultCode == Activity.RESULT_CANCELED) {
                logoutCallback?.error?.invoke(LogoutCanceled())
            } else {
                logoutCallback?.error?.invoke(LogoutUnknownError())
            }
        }
        logoutCallback = null
    }

    /**
     * Starts the login flow; [success] or [error] is called once it has finished
     */
    fun login(success: () -> Unit, error: (Exception) -> Unit) {
        // The checks run in order: launcher missing, then login already pending, otherwise the
        // flow starts.
        val request = loginLauncher
        if (request == null) {
            error(PrepareForLoginNotCalled())
        } else if (loginCallback != null) {
            error(LoginInProgress())
        } else {
            startLogin(request, success, error)
        }
    }

    /**
     * Starts the logout flow; [success] or [error] is called once it has finished
     */
    fun logout(success: () -> Unit, error: (Exception) -> Unit) {
        // Mirrors login: launcher missing, then logout already pending, otherwise the flow starts.
        val request = logoutLauncher
        if (request == null) {
            error(PrepareForLogoutNotCalled())
        } else if (logoutCallback != null) {
            error(LogoutInProgress())
        } else {
            startLogout(request, success, error)
        }
    }

    internal fun prepareForLogin(request: ActivityResultLauncher<Intent>) {
        loginLauncher = request
    }

    internal fun prepareForLogout(request: ActivityResultLauncher<Intent>) {
        logoutLauncher = request
    }

    /**
     * Wraps the AuthState in an AuthenticationState and emits it only when it differs from the
     * current value; runBlocking is there because emit is a suspending call made from plain
     * callbacks.
     */
    private fun publishState(flow: MutableStateFlow<AuthenticationState>, authState: AuthState?) {
        val state = AuthenticationState(authState)
        if (state != flow.value) {
            runBlocking {
                flow.emit(state)
            }
        }
    }
}
