/*
 * Adapts the callback-based AuthenticationService to coroutines and wires it to AndroidX
 * activity-result launchers. The prepare functions register a launcher built from the service's
 * getContract, send each result to handleLoginActivityResult or handleLogoutActivityResult, and
 * hand the launcher back to the service; the declared PrepareForLoginNotCalled and
 * PrepareForLogoutNotCalled exceptions show that preparing has to come before login or logout. The
 * suspend wrappers turn the success and error callbacks into a return value or a thrown exception,
 * and refresh packs both tokens into one Tokens value.
 */
package com.calvevel.account.utils.extension

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.calvevel.account.model.Tokens
import com.calvevel.account.service.AuthenticationService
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
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

//region ----------- Authentication extensions -----------

/**
 * This function will launch the login flow.
 */
@Throws(
    PrepareForLoginNotCalled::class,
    LoginInProgress::class,
    MissingConfiguration::class,
    LoginCanceled::class,
    LoginUnknownError::class,
    Exception::class
)
/**
 * suspendCoroutine parks the caller until the service calls success or error, and an error is
 * rethrown from this call. The continuation can be resumed only once, so a second callback throws
 * IllegalStateException, and cancelling the caller's coroutine does not end the wait.
 */
suspend fun AuthenticationService.login() = suspendCoroutine<Unit> { continuation ->
    login(
        success = { continuation.resume(Unit) },
        error = { continuation.resumeWithException(it) }
    )
}

/**
 * This function will launch the logout flow.
 */
@Throws(
    PrepareForLogoutNotCalled::class,
    LogoutInProgress::class,
    LogoutCanceled::class,
    LogoutUnknownError::class,
    Exception::class
)
/**
 * Same bridge as login: completes with Unit on success and throws whatever exception the service
 * passes to error.
 */
suspend fun AuthenticationService.logout() = suspendCoroutine<Unit> { continuation ->
    logout(
        success = { continuation.resume(Unit) },
        error = { continuation.resumeWithException(it) }
    )
}

/**
 * Prepare the auth service to do login.
 */
fun <T : AppCompatActivity> AuthenticationService.prepareForLogin(activity: T) {
    // AndroidX only accepts registration before the activity reaches STARTED, so call this from
    // onCreate or earlier; a later call throws IllegalStateException.
    val launcher = activity.registerForActivityResult(getContract()) { handleLoginActivityResult(it) }
    prepareForLogin(launcher)
}

/**
 * Prepare the auth service to do login.
 */
fun <T : Fragment> AuthenticationService.prepareForLogin(fragment: T) {
    // A fragment has to register during its initialization, before it is created; registering
    // later throws IllegalStateException.
    val launcher = fragment.registerForActivityResult(getContract()) { handleLoginActivityResult(it) }
    prepareForLogin(launcher)
}

/**
 * Prepare the auth service to do logout.
 */
fun <T : AppCompatActivity> AuthenticationService.prepareForLogout(activity: T) {
    // Uses the same contract as login; only the result handler tells the two flows apart.
    val launcher = activity.registerForActivityResult(getContract()) { handleLogoutActivityResult(it) }
    prepareForLogout(launcher)
}

/**
 * Prepare the auth service to do logout.
 */
fun <T : Fragment> AuthenticationService.prepareForLogout(fragment: T) {
    val launcher = fragment.registerForActivityResult(getContract()) { handleLogoutActivityResult(it) }
    prepareForLogout(launcher)
}

/**
 * Refresh and return the access and id tokens.
 */
@JvmOverloads
@Throws(MissingAccessToken::class, MissingIdToken::class, SessionExpired::class, Exception::class)
suspend fun AuthenticationService.refresh(forceRefresh: Boolean = false) = suspendCoroutine<Tokens> { continuation ->
    refresh(
        forceRefresh = forceRefresh,
        success = { accessToken, idToken ->
            continuation.resume(Tokens(accessToken, idToken))
        },
        error = { continuation.resumeWithException(it) }
    )
}
//endregion
