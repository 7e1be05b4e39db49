/*
 * Describes an alert exchanged as JSON through Gson, linking two favorites by their ids, with an
 * optional schedule of days and an hour. The companion constants list the accepted type values,
 * day names and an hour pattern, and the nested annotations let lint check string arguments
 * against them.
 */
package com.calvevel.account.network.useraccount.dto

import androidx.annotation.StringDef
import com.google.gson.annotations.SerializedName

@Suppress("unused")
data class AlertDto(
    @SerializedName("id")
    val id: String?,
    @SerializedName("activate")
    val activate: Boolean,
    @SerializedName("label")
    val label: String,
    @SerializedName("provider")
    val provider: String,
    @SerializedName("transportMode")
    val transportMode: String,
    @SerializedName("times")
    val times: Times?,
    @SerializedName("fromFavoriteId")
    val fromFavoriteId: String,
    @SerializedName("toFavoriteId")
    val toFavoriteId: String,
    @SerializedName("type")
    @Type
    val type: String,
) {

    companion object {

        const val TYPE_HOME_TO_WORK: String = "HOMEWORK"

        const val TYPE_WORK_TO_HOME: String = "WORKHOME"

        const val TYPE_OTHER: String = "OTHER"

        const val DAY_SUNDAY: String = "Sun"

        const val DAY_MONDAY: String = "Mon"

        const val DAY_TUESDAY: String = "Tue"

        const val DAY_WEDNESDAY: String = "Wed"

        const val DAY_THURSDAY: String = "Thu"

        const val DAY_FRIDAY: String = "Fri"

        const val DAY_SATURDAY: String = "Sat"

        /**
         * A 24-hour pattern with two-digit fields, so half past seven in the evening is written
         * 19:30.
         */
        const val HOUR_FORMAT: String = "HH:mm"
    }

    /**
     * StringDef is checked by lint in source only; Gson does not enforce it, so a deserialized
     * value may hold any string.
     */
    @Retention(AnnotationRetention.RUNTIME)
    @StringDef(
        DAY_SUNDAY,
        DAY_MONDAY,
        DAY_TUESDAY,
        DAY_WEDNESDAY,
        DAY_THURSDAY,
        DAY_FRIDAY,
        DAY_SATURDAY
    )
    annotation class Day

    @Retention(AnnotationRetention.RUNTIME)
    @StringDef(TYPE_HOME_TO_WORK, TYPE_WORK_TO_HOME, TYPE_OTHER)
    annotation class Type

    data class Times(
        @SerializedName("days")
        val days: List<String>?,
        @SerializedName("hour")
        val hour: String?,
    )
}
