/*
 * Holds one log entry (level, tag, message and timestamp string) that can travel by Parcel or by
 * Java serialization. The timestamp defaults to the current time formatted by getDate, and
 * toString joins the four fields with four spaces.
 */
package com.calvevel.utils

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.IntRange
import androidx.annotation.VisibleForTesting
import java.io.Serializable
import java.util.Calendar

data class LogLine @JvmOverloads constructor(
        @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE) val logLevel: LOG,
        @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE) val tag: String,
        @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE) val message: String,
        @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE) val date: String = getDate()) : Parcelable, Serializable {

    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    constructor(logLevelValue: String, tag: String, message: String, date: String) : this(LOG.fromValue(logLevelValue), tag, message, date)

    /**
     * Reads the fields in the same order writeToParcel writes them. The level is stored as its
     * enum ordinal, so the LOG constants must keep the same order between writing and reading.
     */
    private constructor(parcel: Parcel) : this(
            LOG.values()[parcel.readInt()],
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!)

    override fun toString(): String {
        return date + "    " + logLevel.value + "    " + tag + "    " + message
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(logLevel.ordinal)
        dest.writeString(tag)
        dest.writeString(message)
        dest.writeString(date)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LogLine> = object : Parcelable.Creator<LogLine> {
            override fun createFromParcel(source: Parcel): LogLine {
                return LogLine(source)
            }

            override fun newArray(size: Int): Array<LogLine?> {
                return arrayOfNulls(size)
            }
        }

        @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
        fun getDate(calendar: Calendar = Calendar.getInstance()): String {
            // Calendar.MONTH is zero-based, hence the +1. HOUR_OF_DAY is the 24-hour field (0–23), so
            // 14:07:09.045 on March 5 gives "03-05 14:07:09.045".
            return intToString(calendar.get(Calendar.MONTH) + 1, 2) + "-" +
                    intToString(calendar.get(Calendar.DAY_OF_MONTH), 2) + " " +
                    intToString(calendar.get(Calendar.HOUR_OF_DAY), 2) + ":" +
                    intToString(calendar.get(Calendar.MINUTE), 2) + ":" +
                    intToString(calendar.get(Calendar.SECOND), 2) + "." +
                    intToString(calendar.get(Calendar.MILLISECOND), 3)
        }

        @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
        fun intToString(@IntRange(from = 0) intValue: Int, nbNumbers: Int): String {
            val stringBuilder = StringBuilder()
            stringBuilder.append(intValue)
            // Pads with leading zeros only, and longer numbers are kept whole, so (7, 3) gives
            // "007" and (1234, 3) gives "1234".
            while (stringBuilder.length < nbNumbers) {
                stringBuilder.insert(0, "0")
            }
            return stringBuilder.toString()
        }
    }
}
