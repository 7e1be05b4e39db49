/*
 * Fetches trips from TripsService and wraps the outcome in a Resource. Success holds the mapped
 * model. Error holds a seven-day placeholder model built from an empty response, plus a localized
 * message that includes the HTTP code where there is one.
 */
package com.calvevel.mytrips.data

import android.content.Context
import com.calvevel.mytrips.R
import com.calvevel.mytrips.provider.TripsService
import com.calvevel.utils.Logger

class MyTripsRepositoryImpl(private val context: Context, private val tripsService: TripsService) :
    MyTripsRepository {

    override suspend fun getMyTrips(activityId: String): Resource<MyTripsModel> {
        try {
            val result = tripsService.getUserTrips(activityId)
            val myTrips = result.body()
            // A successful status with a null body is also treated as an error.
            return if (result.isSuccessful && myTrips != null) {
                Success(myTrips.toModel())
            } else {
                Logger.e("Error  ${result.code()} in response getMyTrips :${result.errorBody()?.string()}")
                return Error(
                    MyTripsNetworkModel.buildEmpty().toModel(),
                    context.getString(R.string.unknown_error_code, result.code().toString())
                )
            }
        } catch (e: Exception) {
            // Any exception thrown by the call or by mapping ends here and gets the generic
            // network message.
            Logger.e("Error requesting getMyTrips : ${e.message}")
            return Error(MyTripsNetworkModel.buildEmpty().toModel(), context.getString(R.string.network_error))
        }
    }
}
