/*
 * Holds a location's review summary (average note, max note and number of reviews), which can
 * travel as a Serializable or through an Android Parcel. writeToParcel writes the three fields in
 * a fixed order, and CREATOR rebuilds the object through the private Parcel constructor, which
 * reads them back in that same order.
 */
package com.calvevel.webservices.resource.model.dao

import android.os.Parcel
import android.os.Parcelable
import com.calvevel.webservices.resource.json.location.ReviewsJson
import java.io.Serializable

data class CalvevelLocationReviews(
        val averageNote: Double = 0.0,
        val maxNote: Int = MAX_NOTE_DEFAULT,
        val numberOfReviews: Int = 0
) : Serializable, Parcelable {

    private constructor(parcel: Parcel) : this(
            parcel.readDouble(),
            parcel.readInt(),
            parcel.readInt())

    /**
     * Each field missing from the JSON, or all of them when reviewsJson is null, falls back to the
     * primary constructor's defaults: 0.0, MAX_NOTE_DEFAULT and 0.
     */
    constructor(reviewsJson: ReviewsJson?) : this(
            reviewsJson?.averageNote ?: 0.0,
            reviewsJson?.maxNote ?: MAX_NOTE_DEFAULT,
            reviewsJson?.numberOfReviews ?: 0)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(averageNote)
        parcel.writeInt(maxNote)
        parcel.writeInt(numberOfReviews)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        const val MAX_NOTE_DEFAULT = -1

        @JvmField
        val CREATOR: Parcelable.Creator<CalvevelLocationReviews> = object : Parcelable.Creator<CalvevelLocationReviews> {
            override fun createFromParcel(parcel: Parcel): CalvevelLocationReviews {
                return CalvevelLocationReviews(parcel)
            }

            override fun newArray(size: Int): Array<CalvevelLocationReviews?> {
                return arrayOfNulls(size)
            }
        }
    }
}
