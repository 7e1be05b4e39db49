package com.calvevel.mytrips.data

import com.google.gson.annotations.SerializedName

/**
 * This data model is used to communicate with the service.
 * The service returns date in this format : "yyyy-MM-dd"
 * and the distance in meter.
 * @param time String
 * @param transportDistance Float
 */
data class TimelineNetworkModel(
    @SerializedName("date") val time: String,
    @SerializedName("distance") val transportDistance: Float
)
