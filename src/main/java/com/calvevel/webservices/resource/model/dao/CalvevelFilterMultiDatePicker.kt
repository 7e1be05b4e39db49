/*
 * Holds a date-range filter whose two dates are kept as "yyyy-MM-dd" strings and exposed as Date
 * properties through the companion's formatter helpers. An instance is built from a PoiFilterJson,
 * copied from another instance, or restored from a Parcel. When restoring, CREATOR reads the type
 * string first and the Parcel constructor reads the rest in the order writeToParcel writes them.
 * fillRequestParameters puts both stored strings into the request map under the configured
 * parameter names, but only when both dates are set.
 */
package com.calvevel.webservices.resource.model.dao

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.VisibleForTesting

import com.calvevel.utils.BuildUtil
import com.calvevel.webservices.resource.model.filters.PoiFilterJson

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale

/**
 * As a data class, equality, hashCode and copy include the private _fromDate and _toDate, so two
 * filters with different selected dates are not equal.
 */
data class CalvevelFilterMultiDatePicker(override val type: String,
                                      override val label: String?,
                                      override val subLabel: String?,
                                      override var isUsedByUser: Boolean = false,
                                      val description: String?,
                                      val fromDateLabel: String?,
                                      private val fromDateParameter: String,
                                      val toDateLabel: String?,
                                      private val toDateParameter: String,
                                      private var _fromDate: String? = null,
                                      private var _toDate: String? = null): CalvevelPoiFilter() {

    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    constructor(filter: PoiFilterJson) : this(type = filter.type,
                                              label = filter.label,
                                              subLabel = filter.subLabel,
                                              description = filter.description,
                                              fromDateLabel = filter.fromDateLabel,
                                              fromDateParameter = filter.fromDateParameter!!,
                                              toDateLabel = filter.toDateLabel,
                                              toDateParameter = filter.toDateParameter!!)

    /**
     * Copies the user-selected date strings and isUsedByUser as well, so the copy starts with the
     * same selection as the origin.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    constructor(origin: CalvevelFilterMultiDatePicker)
            : this(type = origin.type,
                   label = origin.label,
                   subLabel = origin.subLabel,
                   isUsedByUser = origin.isUsedByUser,
                   description = origin.description,
                   fromDateLabel = origin.fromDateLabel,
                   fromDateParameter = origin.fromDateParameter,
                   toDateLabel = origin.toDateLabel,
                   toDateParameter = origin.toDateParameter,
                   _fromDate = origin._fromDate,
                   _toDate = origin._toDate)

    /**
     * The type is passed in because CREATOR has already read it from the parcel. The remaining
     * reads must match writeToParcel's order from label through _toDate, and the !! throws if a
     * parameter name was written as null.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    constructor(type: String, parcel: Parcel) : this(type,
                                                     parcel.readString(),
                                                     parcel.readString(),
                                                     parcel.readByte() != 0.toByte(),
                                                     parcel.readString(),
                                                     parcel.readString(),
                                                     parcel.readString()!!,
                                                     parcel.readString(),
                                                     parcel.readString()!!,
                                                     parcel.readString(),
                                                     parcel.readString())

    /**
     * Each read re-parses the stored string, so it returns a new Date, or null when the string is
     * null or empty.
     */
    var fromDate: Date?
        get() = stringToDate(_fromDate)
        set(value) {
            // Assigning null clears the stored string, which also stops fillRequestParameters from
            // sending either date.
            _fromDate = if (value != null) dateToString(value) else null
        }

    var toDate: Date?
        get() = stringToDate(_toDate)
        set(value) {
            _toDate = if (value != null) dateToString(value) else null
        }

    override fun fillRequestParameters(keyValueFilter: HashMap<String, String>) {
        val fromDate = _fromDate
        val toDate = _toDate
        // Local copies let the mutable properties be smart-cast to non-null. If only one date is
        // set, nothing is added, and any keys already in the map are left untouched.
        if (fromDate != null && toDate != null) {
            keyValueFilter[fromDateParameter] = fromDate
            keyValueFilter[toDateParameter] = toDate
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            // Type goes first because CREATOR reads it before calling the Parcel constructor.
            writeString(type)
            writeString(label)
            writeString(subLabel)
            // The boolean is written as 1 or 0 and read back as any byte other than zero.
            writeByte((if (isUsedByUser) 1 else 0).toByte())
            writeString(description)
            writeString(fromDateLabel)
            writeString(fromDateParameter)
            writeString(toDateLabel)
            writeString(toDateParameter)
            writeString(_fromDate)
            writeString(_toDate)
        }
    }

    companion object {
        /**
         * One formatter is shared by every instance for both formatting and parsing.
         */
        private val DATE_FORMATTER = SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE)

        private fun dateToString(dateValue: Date): String {
            return DATE_FORMATTER.format(dateValue)
        }

        // Parse errors are only propagated in debug builds; otherwise null is returned.
        @VisibleForTesting
        fun stringToDate(dateString: String?): Date? {
            // An empty string is treated the same as null, so it yields no date instead of a
            // ParseException.
            return if (dateString.isNullOrEmpty()) {
                null
            } else try {
                DATE_FORMATTER.parse(dateString)
            } catch (e: ParseException) {
                // Debug builds rethrow so that malformed stored dates surface, while other builds
                // quietly return null.
                if (BuildUtil.isDebugging()) {
                    throw e
                } else {
                    null
                }
            }
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<CalvevelFilterMultiDatePicker> {
            override fun createFromParcel(parcel: Parcel): CalvevelFilterMultiDatePicker {
                val type = parcel.readString()!!
                return CalvevelFilterMultiDatePicker(type, parcel)
            }

            // Returns an array whose slots are all null.
            override fun newArray(size: Int): Array<CalvevelFilterMultiDatePicker?> {
                return arrayOfNulls(size)
            }
        }
    }
}
