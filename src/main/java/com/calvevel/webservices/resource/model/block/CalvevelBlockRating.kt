/*
 * Holds a rating block's URL, rating and maximum, built from a BlockJson and passed between
 * components as Serializable or Parcelable. The parcel constructor reads the fields in the order
 * writeToParcel writes them: url, rating, max.
 */
package com.calvevel.webservices.resource.model.block

import android.os.Parcel
import android.os.Parcelable
import com.calvevel.webservices.resource.json.location.blocks.BlockJson
import java.io.Serializable

data class CalvevelBlockRating(val url: String?, val rating: Double, val max: Double) :
    Serializable, Parcelable {

    /**
     * A missing rate or max becomes DEFAULT_RATING, so rate null and max 5.0 give rating -1.0 and
     * max 5.0.
     */
    constructor(block: BlockJson, appId: String) : this(
        TemplatizedUrlFiller.getUrl(appId, block.templatizedUrl),
        block.rate ?: DEFAULT_RATING,
        block.max ?: DEFAULT_RATING
    )

    /**
     * Both numbers are doubles, so reading them in the wrong order would not fail but would
     * silently swap rating and max.
     */
    private constructor(parcel: Parcel) : this(parcel.readString(), parcel.readDouble(), parcel.readDouble())

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(url)
        dest.writeDouble(rating)
        dest.writeDouble(max)
    }

    override fun describeContents(): Int = 0

    companion object {
        const val DEFAULT_RATING = -1.0

        @JvmField
        val CREATOR: Parcelable.Creator<CalvevelBlockRating> = object : Parcelable.Creator<CalvevelBlockRating> {
            override fun createFromParcel(source: Parcel): CalvevelBlockRating = CalvevelBlockRating(source)

            override fun newArray(size: Int): Array<CalvevelBlockRating?> = arrayOfNulls(size)
        }
    }
}
