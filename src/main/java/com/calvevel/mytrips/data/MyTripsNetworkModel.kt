/*
 * Gson-deserialized response shape, with an empty instance used as a fallback and an extension
 * that converts it to MyTripsModel through MyTripsNetworkModelMapper.
 */
@file:JvmName("MyTripsNetworkModelKt")

package com.calvevel.mytrips.data

import com.google.gson.annotations.SerializedName

data class MyTripsNetworkModel(@SerializedName("timeline") val timeline : List<TimelineNetworkModel>){
    companion object{
        fun buildEmpty() : MyTripsNetworkModel {
            return MyTripsNetworkModel(emptyList())
        }
    }
}

fun MyTripsNetworkModel.toModel() : MyTripsModel{
    return MyTripsNetworkModelMapper().map(this)
}
