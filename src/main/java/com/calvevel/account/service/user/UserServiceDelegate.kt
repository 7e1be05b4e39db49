/*
 * Builds the current User from the authentication service's id token inside a coroutine launched
 * in the given scope. tokenFactory decodes the token string and userFactory maps the result to a
 * User. They default to JsonWebTokenUtils.decodeJwt and toUser but can be replaced through the
 * constructor. A missing token, exceptions from decoding or mapping, and HTTP errors all end at
 * the error callback.
 */
package com.calvevel.account.service.user

import com.calvevel.account.model.User
import com.calvevel.account.network.jwt.JsonWebToken
import com.calvevel.account.service.AuthenticationService
import com.calvevel.account.utils.exception.MissingIdToken
import com.calvevel.account.utils.exception.UserHttpException
import com.calvevel.account.utils.factory.toUser
import com.calvevel.account.utils.jwt.JsonWebTokenUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import retrofit2.HttpException

class UserServiceDelegate(
    private val scope: CoroutineScope,
    private val service: AuthenticationService,
    private val tokenFactory: (String) -> JsonWebToken = { JsonWebTokenUtils.decodeJwt(it) },
    private val userFactory: (JsonWebToken) -> User = { it.toUser() }
) : IUserService {

    private fun String.decodeToken(): JsonWebToken =
        JsonWebTokenUtils.decodeJwt(this)

    override fun fetchUserData(
        success: (User) -> Unit,
        error: (Exception) -> Unit
    ) {
        scope.launch {
            try {
                // Because success returns Unit, which is never null, the elvis only fires when
                // idToken is null, and the resulting MissingIdToken is passed to error by the
                // general catch.
                service
                    .idToken
                    ?.let(tokenFactory) // decode idToken into a JsonWebToken
                    ?.let(userFactory) // map JsonWebToken to User
                    ?.let(success::invoke)
                    ?: throw MissingIdToken()
            } catch (aHttpException: HttpException) {
                error(UserHttpException.from(aHttpException))
            } catch (aException: Exception) {
                error(aException)
            }
        }
    }
}
