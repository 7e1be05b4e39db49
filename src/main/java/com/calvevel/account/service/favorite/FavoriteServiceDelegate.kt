/*
 * Adapts a callback-style favorites API onto the user account network service. Each method
 * launches one coroutine in the injected scope, calls one service method, converts any returned
 * server model with toFavorite and passes the result to success. HTTP failures are wrapped by
 * UserHttpException.from before they reach error, and any other exception reaches error unchanged.
 * Calls return at once, so callbacks run later on whatever dispatcher the scope uses.
 */
package com.calvevel.account.service.favorite

import com.calvevel.account.model.Favorite
import com.calvevel.account.network.useraccount.CalvevelUserAccountService
import com.calvevel.account.utils.exception.UserHttpException
import com.calvevel.account.utils.factory.toDto
import com.calvevel.account.utils.factory.toFavorite
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import retrofit2.HttpException

internal class FavoriteServiceDelegate(private val scope: CoroutineScope,
                                       private val service: CalvevelUserAccountService) : IFavoriteService
{
    override fun createFavorite(
            favorite: Favorite,
            success: (Favorite) -> Unit,
            error: (Exception) -> Unit
    )
    {
        scope.launch {
            try {
                // Create passes stripId = true to toDto, while updateFavorite keeps the defaults
                // and sends the uuid separately.
                val favoriteServerModel = service.putFavorite(favorite.toDto(stripId = true))
                // An exception thrown by success itself is also caught below, so error can run
                // after success.
                success(favoriteServerModel.toFavorite())
            } catch (errorHttp: HttpException) {
                error(UserHttpException.from(errorHttp))
            } catch (e: Exception) {
                error(e)
            }
        }
    }

    override fun deleteFavorite(
            id: String,
            success: () -> Unit,
            error: (Exception) -> Unit
    )
    {
        scope.launch {
            try {
                service.deleteFavorite(id)
                success()
            } catch (errorHttp: HttpException) {
                error(UserHttpException.from(errorHttp))
            } catch (e: Exception) {
                error(e)
            }
        }
    }

    override fun fetchFavorite(
            id: String,
            success: (Favorite) -> Unit,
            error: (Exception) -> Unit
    )
    {
        scope.launch {
            try {
                val favoriteServerModel = service.fetchFavorite(id)
                success(favoriteServerModel.toFavorite())
            } catch (errorHttp: HttpException) {
                error(UserHttpException.from(errorHttp))
            } catch (e: Exception) {
                error(e)
            }
        }
    }

    override fun fetchFavorites(
            success: (List<Favorite>) -> Unit,
            error: (Exception) -> Unit
    )
    {
        scope.launch {
            try {
                val favoriteServerModels = service.fetchFavorites()
                // Each server model is mapped in order, and an empty response gives success an
                // empty list.
                success(favoriteServerModels.map { it.toFavorite() }
                )
            } catch (errorHttp: HttpException) {
                error(UserHttpException.from(errorHttp))
            } catch (e: Exception) {
                error(e)
            }
        }
    }

    override fun updateFavorite(
            favorite: Favorite,
            success: (Favorite) -> Unit,
            error: (Exception) -> Unit
    )
    {
        scope.launch {
            try {
                // The uuid goes as its own argument next to the converted body.
                val favoriteServerModel = service.postFavorite(favorite.uuid, favorite.toDto())
                success(favoriteServerModel.toFavorite())
            } catch (errorHttp: HttpException) {
                error(UserHttpException.from(errorHttp))
            } catch (e: Exception) {
                error(e)
            }
        }
    }
}
