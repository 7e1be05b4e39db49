package com.calvevel.mytrips.data

interface MyTripsRepository {
    /**
     * Failures come back as Error with an empty-week model and a message.
     */
    suspend fun getMyTrips(activityId: String): Resource<MyTripsModel>
}
