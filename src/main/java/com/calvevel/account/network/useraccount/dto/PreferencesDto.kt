/*
 * Holds a user's travel preferences as Gson reads or writes them from JSON, with one nullable
 * block per transport mode and a favorite mode string. The SerializedName keys set the JSON field
 * names, so renaming a Kotlin property does not change the wire format.
 */
package com.calvevel.account.network.useraccount.dto

import com.google.gson.annotations.SerializedName

data class PreferencesDto(
    @SerializedName("bike") val bike: Bike?,
    @SerializedName("car") val car: Car?,
    @SerializedName("motorbike") val motorbike: Motorbike?,
    @SerializedName("trottinette") val trottinette: Trottinette?,
    @SerializedName("walk") val walk: Walk?,
    @SerializedName("favoriteMode") val favoriteMode: String?
) {

    /**
     * Runtime-retained marker placed on each speedType property. Nothing in this file reads it, so
     * it neither checks nor converts the value.
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class SpeedType

    data class Walk(
        @SerializedName("speedType") @SpeedType val speedType: String
    )

    data class Bike(
        @SerializedName("own") val own: Boolean,
        @SerializedName("speedType") @SpeedType val speedType: String
    )

    data class Car(
        @SerializedName("critAirId") val critAirId: String?,
        @SerializedName("fuelConsumption") val fuelConsumption: Float?,
        @SerializedName("fuelTypeId") val fuelTypeId: String,
        @SerializedName("vehicleId") val vehicleId: String
    )

    data class Motorbike(
        @SerializedName("critAirId") val critAirId: String?,
        @SerializedName("fuelConsumption") val fuelConsumption: Float?,
        @SerializedName("fuelTypeId") val fuelTypeId: String,
        @SerializedName("vehicleId") val vehicleId: String,
        @SerializedName("own") val own: Boolean
    )

    data class Trottinette(
        @SerializedName("own") val own: Boolean,
        @SerializedName("speedType") @SpeedType val speedType: String
    )

    /**
     * Speed values meant for the speedType fields. Nothing here enforces them, so any string in
     * the JSON is kept as it is.
     */
    companion object {
        const val SPEED_TYPE_NORMAL = "normal"
        const val SPEED_TYPE_SLOW = "slow"
        const val SPEED_TYPE_FAST = "fast"
    }
}
