/*
 * Holds one alert: its on/off flag, provider, transport mode, start and end favorites by id,
 * label, kind, weekdays and an optional hour and minute.
 */
package com.calvevel.account.model

data class Alert(
    val uuid: String,
    val activate: Boolean,
    val provider: String,
    val transportMode: String,
    val fromFavoriteId: String,
    val toFavoriteId: String,
    val label: String,
    val type: Type,
    val day: List<Day>,
    val hour: Int?,
    val minutes: Int?,
) {
    enum class Type {
        FROM_HOME_TO_WORK,
        FROM_WORK_TO_HOME,
        OTHER,
    }

    /**
     * Sunday is declared first, so its ordinal is 0.
     */
    enum class Day {
        SUNDAY,
        MONDAY,
        TUESDAY,
        WEDNESDAY,
        THURSDAY,
        FRIDAY,
        SATURDAY,
    }
}
