/*
 * GETs dailydistance/{activityId} and returns the whole Retrofit Response, so callers can check
 * the HTTP status before reading the MyTripsNetworkModel body.
 */
package com.calvevel.mytrips.provider

import com.calvevel.mytrips.data.MyTripsNetworkModel
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

interface TripsService {
    @GET("dailydistance/{activityId}")
    suspend fun getUserTrips(
        @Path("activityId") activityId: String
    ): Response<MyTripsNetworkModel>
}
