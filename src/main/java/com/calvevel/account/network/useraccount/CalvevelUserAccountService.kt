/*
 * Declares a Retrofit API for a user's account data under api/v2/user: preferences, favorites and
 * alerts. Every call is a suspend function, so it must run from a coroutine. Retrofit builds the
 * implementation and converts request and response bodies to and from the DTO types.
 */
package com.calvevel.account.network.useraccount

import com.calvevel.account.network.useraccount.dto.AlertDto
import com.calvevel.account.network.useraccount.dto.FavoriteDto
import com.calvevel.account.network.useraccount.dto.PreferencesDto
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface CalvevelUserAccountService {

    @GET("api/v2/user/preferences")
    suspend fun fetchPreferences(): PreferencesDto

    @POST("api/v2/user/preferences")
    suspend fun postPreferences(
        @Body preferences: PreferencesDto,
    ): PreferencesDto

    @GET("api/v2/user/favorite")
    suspend fun fetchFavorites(): List<FavoriteDto>

    @GET("api/v2/user/favorite/{id}")
    suspend fun fetchFavorite(
        @Path("id") id: String,
    ): FavoriteDto

    /**
     * PUT sends the favorite to the collection path with no id, while postFavorite below names the
     * target id in the path and also sends the body.
     */
    @PUT("api/v2/user/favorite")
    suspend fun putFavorite(
        @Body favorite: FavoriteDto,
    ): FavoriteDto

    @POST("api/v2/user/favorite/{id}")
    suspend fun postFavorite(
        @Path("id") id: String,
        @Body favorite: FavoriteDto,
    ): FavoriteDto

    /**
     * Returning Response<Unit> lets the caller read the status code itself; the calls that return
     * a DTO instead throw Retrofit's HttpException on a non-2xx status.
     */
    @DELETE("api/v2/user/favorite/{id}")
    suspend fun deleteFavorite(
        @Path("id") id: String,
    ): Response<Unit>

    @GET("api/v2/user/alerting")
    suspend fun fetchAlerts(): List<AlertDto>

    @GET("api/v2/user/alerting/{id}")
    suspend fun fetchAlert(
        @Path("id") id: String,
    ): AlertDto

    @PUT("api/v2/user/alerting")
    suspend fun putAlert(
        @Body alert: AlertDto,
    ): AlertDto

    @POST("api/v2/user/alerting/{id}")
    suspend fun postAlert(
        @Path("id") id: String,
        @Body alert: AlertDto,
    ): AlertDto

    @DELETE("api/v2/user/alerting/{id}")
    suspend fun deleteAlert(
        @Path("id") id: String,
    ): Response<Unit>
}
