/*
 * Translates travel preferences between the domain Preferences and PreferencesDto, with one mapper
 * per transport mode and a top-level pair that delegates to them. Mode names differ across the
 * boundary: Scooter maps to Trottinette and Pedestrian to Walk. Absent modes stay null in both
 * directions, and speed types are sent as strings on the wire.
 */
package com.calvevel.account.utils.factory

import com.calvevel.account.model.Preferences
import com.calvevel.account.network.useraccount.dto.PreferencesDto

/**
 * Only the slow and fast strings are matched; SPEED_TYPE_NORMAL and any unknown value both yield
 * NORMAL.
 */
internal fun convertToSpeedType(@PreferencesDto.SpeedType speedType: String): Preferences.SpeedType {
    return when (speedType) {
        PreferencesDto.SPEED_TYPE_SLOW -> Preferences.SpeedType.SLOW
        PreferencesDto.SPEED_TYPE_FAST -> Preferences.SpeedType.FAST
        else -> Preferences.SpeedType.NORMAL
    }
}

internal fun Preferences.Bike.toDto() = PreferencesDto.Bike(
    own = this.own,
    speedType = this.speedType.toDto()
)

internal fun Preferences.Car.toDto() = PreferencesDto.Car(
    critAirId = this.critAirId,
    fuelConsumption = this.fuelConsumption,
    fuelTypeId = this.fuelTypeId,
    vehicleId = this.vehicleId
)

internal fun Preferences.Motorbike.toDto() = PreferencesDto.Motorbike(
    critAirId = this.critAirId,
    fuelConsumption = this.fuelConsumption,
    fuelTypeId = this.fuelTypeId,
    vehicleId = this.vehicleId,
    own = this.own
)

internal fun Preferences.Scooter.toDto() = PreferencesDto.Trottinette(
    own = this.own,
    speedType = this.speedType.toDto()
)

internal fun Preferences.Pedestrian.toDto() = PreferencesDto.Walk(
    speedType = this.speedType.toDto()
)

/**
 * Each mode is converted only when present; a null mode is sent as null.
 */
internal fun Preferences.toDto(): PreferencesDto {
    return PreferencesDto(
        bike = this.bike?.toDto(),
        car = this.car?.toDto(),
        motorbike = this.motorbike?.toDto(),
        trottinette = this.scooter?.toDto(),
        walk = this.pedestrian?.toDto(),
        favoriteMode = this.favoriteMode
    )
}

/**
 * Exhaustive over SpeedType, so SLOW turned into a string and read back through convertToSpeedType
 * gives SLOW again, and likewise for each value.
 */
internal fun Preferences.SpeedType.toDto(): String {
    return when (this) {
        Preferences.SpeedType.SLOW -> PreferencesDto.SPEED_TYPE_SLOW
        Preferences.SpeedType.NORMAL -> PreferencesDto.SPEED_TYPE_NORMAL
        Preferences.SpeedType.FAST -> PreferencesDto.SPEED_TYPE_FAST
    }
}

internal fun PreferencesDto.Bike.toModel() = Preferences.Bike(
    own = this.own,
    speedType = convertToSpeedType(this.speedType)
)

internal fun PreferencesDto.Car.toModel() = Preferences.Car(
    critAirId = this.critAirId,
    fuelConsumption = this.fuelConsumption,
    fuelTypeId = this.fuelTypeId,
    vehicleId = this.vehicleId
)

internal fun PreferencesDto.Motorbike.toModel() = Preferences.Motorbike(
    own = this.own,
    critAirId = this.critAirId,
    fuelConsumption = this.fuelConsumption,
    fuelTypeId = this.fuelTypeId,
    vehicleId = this.vehicleId
)

internal fun PreferencesDto.Walk.toModel() = Preferences.Pedestrian(
    speedType = convertToSpeedType(this.speedType)
)

internal fun PreferencesDto.Trottinette.toModel() = Preferences.Scooter(
    own = this.own,
    speedType = convertToSpeedType(this.speedType)
)

/**
 * Inverse of Preferences.toDto; favoriteMode is copied unchanged.
 */
internal fun PreferencesDto.toPreference() = Preferences(
    favoriteMode = this.favoriteMode,
    bike = this.bike?.toModel(),
    car = this.car?.toModel(),
    motorbike = this.motorbike?.toModel(),
    scooter = this.trottinette?.toModel(),
    pedestrian = this.walk?.toModel()
)
