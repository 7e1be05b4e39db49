/*
 * Converts alerts between the domain Alert and the network AlertDto. The wire carries time as one
 * formatted string while the model holds separate hour and minute, so formatTime and parseTime
 * convert between them using the device's default locale. Type and day strings are mapped to enums
 * and back, and unknown wire values are tolerated rather than rejected.
 */
package com.calvevel.account.utils.factory

import com.calvevel.account.model.Alert
import com.calvevel.account.network.useraccount.dto.AlertDto
import com.calvevel.account.utils.exception.MissingUUIDException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Returns null unless both parts are present; otherwise sets them on a calendar for the current
 * moment and formats it with the given pattern.
 */
internal fun formatTime(hour: Int?, minutes: Int?, format: String = AlertDto.HOUR_FORMAT): String? {
    return if (hour != null && minutes != null) {
        val formatter = SimpleDateFormat(format, Locale.getDefault())
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, hour)
        calendar.set(Calendar.MINUTE, minutes)
        formatter.format(calendar.time)
    } else {
        null
    }
}

internal fun parseTime(time: String, format: String = AlertDto.HOUR_FORMAT): Pair<Int, Int>? {
    val formatter = SimpleDateFormat(format, Locale.getDefault())
    val calendar = Calendar.getInstance()

    // Any parse failure yields null instead of propagating.
    try {
        val date = formatter.parse(time)
        if (date != null) {
            calendar.time = date
            // HOUR_OF_DAY keeps the hour in 0 to 23.
            val hour = calendar.get(Calendar.HOUR_OF_DAY)
            val minute = calendar.get(Calendar.MINUTE)
            return Pair(hour, minute)
        }
    } catch (e: Exception) {
        return null
    }

    return null
}

internal fun AlertDto.toAlert(): Alert {
    // A missing or unparseable time gives Pair(null, null), so the alert gets neither hour nor
    // minutes.
    val times = this.times?.hour?.let { parseTime(it) } ?: Pair(null, null)

    val typeString = this.type
    // Unrecognised type strings fall back to OTHER.
    val type = when (typeString) {
        AlertDto.TYPE_HOME_TO_WORK -> Alert.Type.FROM_HOME_TO_WORK
        AlertDto.TYPE_WORK_TO_HOME -> Alert.Type.FROM_WORK_TO_HOME
        else -> Alert.Type.OTHER
    }

    // Unknown day strings are dropped and missing days give an empty list: [DAY_MONDAY, "x"]
    // becomes [MONDAY].
    val daysList = this.times?.days?.mapNotNull { day ->
        when (day) {
            AlertDto.DAY_SUNDAY -> Alert.Day.SUNDAY
            AlertDto.DAY_MONDAY -> Alert.Day.MONDAY
            AlertDto.DAY_TUESDAY -> Alert.Day.TUESDAY
            AlertDto.DAY_WEDNESDAY -> Alert.Day.WEDNESDAY
            AlertDto.DAY_THURSDAY -> Alert.Day.THURSDAY
            AlertDto.DAY_FRIDAY -> Alert.Day.FRIDAY
            AlertDto.DAY_SATURDAY -> Alert.Day.SATURDAY
            else -> null
        }
    }.orEmpty()

    // A dto without id cannot become a model, so MissingUUIDException is thrown.
    return Alert(
        uuid = this.id ?: throw MissingUUIDException(),
        activate = this.activate,
        provider = this.provider,
        transportMode = this.transportMode,
        fromFavoriteId = this.fromFavoriteId,
        toFavoriteId = this.toFavoriteId,
        label = this.label,
        type = type,
        day = daysList,
        hour = times.first,
        minutes = times.second
    )
}


internal fun Alert.toDto(stripId: Boolean = false): AlertDto {
    // Null when either hour or minutes is missing, so no time is sent.
    val time = formatTime(this.hour, this.minutes)

    val id = if (stripId) null else this.uuid
    val typeString = when (this.type) {
        Alert.Type.FROM_HOME_TO_WORK -> AlertDto.TYPE_HOME_TO_WORK
        Alert.Type.FROM_WORK_TO_HOME -> AlertDto.TYPE_WORK_TO_HOME
        // OTHER always maps to TYPE_OTHER, so an unknown incoming type string is not preserved on
        // the way back.
        Alert.Type.OTHER -> AlertDto.TYPE_OTHER
    }

    return AlertDto(
        id = id,
        activate = this.activate,
        label = this.label,
        provider = this.provider,
        transportMode = this.transportMode,
        times = AlertDto.Times(
            days = this.day.map { day ->
                when (day) {
                    Alert.Day.SUNDAY -> AlertDto.DAY_SUNDAY
                    Alert.Day.MONDAY -> AlertDto.DAY_MONDAY
                    Alert.Day.TUESDAY -> AlertDto.DAY_TUESDAY
                    Alert.Day.WEDNESDAY -> AlertDto.DAY_WEDNESDAY
                    Alert.Day.THURSDAY -> AlertDto.DAY_THURSDAY
                    Alert.Day.FRIDAY -> AlertDto.DAY_FRIDAY
                    Alert.Day.SATURDAY -> AlertDto.DAY_SATURDAY
                }
            },
            hour = time
        ),
        fromFavoriteId = this.fromFavoriteId,
        toFavoriteId = this.toFavoriteId,
        type = typeString
    )
}
