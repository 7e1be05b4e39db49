package com.calvevel.mytrips.data

import com.google.gson.annotations.SerializedName

data class MyTripsNetworkModel(@SerializedName("timeline") val timeline : List<TimelineNetworkModel>){
    companion object{
        /**
         * Used as the error fallback; mapping it still yields seven placeholder days.
         */
        fun buildEmpty() : MyTripsNetworkModel {
            return MyTripsNetworkModel(emptyList())
        }
    }
}
