@file:JvmName("TimestampFormatterUtilsKt")

package com.calvevel.common.util

import androidx.annotation.Keep
import androidx.annotation.VisibleForTesting
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonSerializer
import com.fasterxml.jackson.databind.SerializerProvider
import java.io.IOException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.Date

/**
 * Timestamp Formatter to format to / parse from ISO 8601.
 * This class is used to parse date from json
 */
class TimestampFormatterUtils @Keep constructor() {

    /**
     * A value of 0 is written as JSON null. This mirrors the Deserializer, which returns 0 for
     * anything it cannot parse.
     */
    class Serializer @Keep constructor() : JsonSerializer<Long>() {
        @Throws(IOException::class)
        override fun serialize(value: Long?, gen: JsonGenerator, serializers: SerializerProvider) {
            if (value == null || value == 0L) {
                gen.writeNull()
                return
            }
            gen.writeString(value.formatToISO8601())
        }
    }

    /**
     * Any failure, including a malformed or non-text token, yields 0 instead of an exception.
     */
    class Deserializer @Keep constructor() : JsonDeserializer<Long>() {
        override fun deserialize(jsonparser: JsonParser, context: DeserializationContext): Long {
            try {
                return jsonparser.text.parseAsISO8601()
            } catch (ignored: Exception) {
            }
            return 0L
        }
    }

    /**
     * ISO_8601 is one shared instance that is not thread safe. Every format and parse goes through
     * it, in the default time zone unless forceTimeZone changes it.
     */
    companion object {

        /**
         * yyyy-MM-dd'T'HH:mm:ssZ with specific format for timezone
         * SimpleDateFormat is not thread safe.
         */
        @Suppress("MemberVisibilityCanBePrivate")
        @VisibleForTesting
        val ISO_8601 = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault())

        /**
         * Formats the timestamp to ISO 8601 with every non-alphanumeric character replaced by '_'.
         */
        fun dateFormatAsTitle(dateInMs: Long): String {
            return dateInMs.formatAsTitle()
        }

        /**
         * @see formatToISO8601
         */
        fun formatISO8601(timestamp: Long) : String {
            return timestamp.formatToISO8601()
        }

        /**
         * @see parseAsISO8601
         */
        @Throws(ParseException::class)
        fun parseISO8601(date: String) : Long {
            return date.parseAsISO8601()
        }

        /**
         * for test purpose only
         */
        @VisibleForTesting
        fun forceTimeZone(timeZone: TimeZone) {
            // The formatter is shared, so this changes the zone for every later format and parse.
            ISO_8601.timeZone = timeZone
        }
    }
}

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
