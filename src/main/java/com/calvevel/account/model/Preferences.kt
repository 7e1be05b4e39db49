/*
 * Models a user's transport preferences: an optional favourite mode plus one optional settings
 * object per mode, null when not set. Each mode class carries the fields of the interfaces it
 * implements: ownership, a SpeedType, or vehicle and fuel data.
 */
package com.calvevel.account.model

data class Preferences(
    val favoriteMode: String?,
    val bike: Bike?,
    val car: Car?,
    val motorbike: Motorbike?,
    val scooter: Scooter?,
    val pedestrian: Pedestrian?
) {

    interface IOwnable {
        val own: Boolean
    }

    interface ISpeed {
        val speedType: SpeedType
    }

    /**
     * Here vehicleId and fuelTypeId are required, while fuelConsumption and critAirId may be null.
     */
    interface ICritAir {
        val vehicleId: String
        val fuelConsumption: Float?
        val fuelTypeId: String
        val critAirId: String?
    }

    data class Bike(
        override val own: Boolean,
        override val speedType: SpeedType
    ) : IOwnable, ISpeed

    /**
     * Car implements only ICritAir, so unlike Motorbike it has no ownership flag.
     */
    data class Car(
        override val critAirId: String?,
        override val fuelConsumption: Float?,
        override val fuelTypeId: String,
        override val vehicleId: String
    ) : ICritAir

    data class Motorbike(
        override val own: Boolean,
        override val critAirId: String?,
        override val fuelConsumption: Float?,
        override val fuelTypeId: String,
        override val vehicleId: String
    ) : IOwnable, ICritAir

    data class Scooter(
        override val own: Boolean,
        override val speedType: SpeedType
    ) : IOwnable, ISpeed

    /**
     * Pedestrian carries only a speed, with no ownership or vehicle data.
     */
    data class Pedestrian(override val speedType: SpeedType) : ISpeed

    enum class SpeedType {
        SLOW,
        NORMAL,
        FAST
    }
}
