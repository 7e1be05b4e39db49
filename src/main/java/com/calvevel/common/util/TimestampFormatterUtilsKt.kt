@file:JvmName("TimestampFormatterUtilsKt")

package com.calvevel.common.util

import java.text.ParseException
import java.util.Date

fun Long.formatAsTitle() = this.formatToISO8601().replace(NON_ALPHANUMERIC_PATTERN.toRegex(), "_")
/**
 * Format the specific Date to ISO 8601
 *
 * @return an ISO 8601 String
 */
fun Long.formatToISO8601() : String {
    // The "Z" pattern gives an offset like "+0100". Index 22 lies between its hours and minutes,
    // so inserting ':' yields "+01:00".
    val date = TimestampFormatterUtils.ISO_8601.format(Date(this))
    return StringBuilder()
            .append(date.substring(0,22))
            .append(":")
            .append(date.substring(22))
            .toString()
}

/**
 * Parse Date from ISO 8601 formatted string. It expects a format
 * [yyyy-MM-dd'T'HH:mm:ss[Z|[+-]HH:mm]]
 *
 * @return the parsed Date
 */
@Throws(ParseException::class)
fun String.parseAsISO8601() : Long {
    // Dropping index 22, the offset colon, lets the "Z" pattern parse it. Input under 23
    // characters fails.
    val data = this.replace("Z","+00:00")
    var substring: String? = null
    try {
        substring = StringBuilder()
                .append(data.substring(0,22))
                .append(data.substring(23))
                .toString()
    } catch (e: IndexOutOfBoundsException) {
        throw ParseException("Invalid length", 23)
    }
    return TimestampFormatterUtils.ISO_8601.parse(substring).time
}

const val NON_ALPHANUMERIC_PATTERN = "[^a-zA-Z0-9]"
