/*
 * Converts between a seven-slot BooleanArray, Monday at index 0 through Sunday at 6, and a list of
 * Alert.Day, so the two functions round-trip each other.
 */
package com.calvevel.utils.extension

import com.calvevel.account.model.Alert

private const val MONDAY_INDEX = 0
private const val TUESDAY_INDEX = 1
private const val WEDNESDAY_INDEX = 2
private const val THURSDAY_INDEX = 3
private const val FRIDAY_INDEX = 4
private const val SATURDAY_INDEX = 5
private const val SUNDAY_INDEX = 6

/**
 * Needs at least seven entries or indexing throws; extra entries are ignored. Days come out in
 * week order, e.g. [true, false, true, false, false, false, false] gives MONDAY, WEDNESDAY.
 */
internal fun BooleanArray.toAlertDayList(): List<Alert.Day> {
    val days = mutableListOf<Alert.Day>()
    if (this[MONDAY_INDEX]) {
        days.add(Alert.Day.MONDAY)
    }
    if (this[TUESDAY_INDEX]) {
        days.add(Alert.Day.TUESDAY)
    }
    if (this[WEDNESDAY_INDEX]) {
        days.add(Alert.Day.WEDNESDAY)
    }
    if (this[THURSDAY_INDEX]) {
        days.add(Alert.Day.THURSDAY)
    }
    if (this[FRIDAY_INDEX]) {
        days.add(Alert.Day.FRIDAY)
    }
    if (this[SATURDAY_INDEX]) {
        days.add(Alert.Day.SATURDAY)
    }
    if (this[SUNDAY_INDEX]) {
        days.add(Alert.Day.SUNDAY)
    }
    return days
}

/**
 * Always seven entries; order and duplicates in the list do not matter.
 */
internal fun List<Alert.Day>.toBooleanArray(): BooleanArray =
    booleanArrayOf(
        contains(Alert.Day.MONDAY),
        contains(Alert.Day.TUESDAY),
        contains(Alert.Day.WEDNESDAY),
        contains(Alert.Day.THURSDAY),
        contains(Alert.Day.FRIDAY),
        contains(Alert.Day.SATURDAY),
        contains(Alert.Day.SUNDAY)
    )
