/*
 * Holds a location's rating, illustration URL, prestations text, teasing text and promo flag,
 * built either from an AdditionalInfoJson or rebuilt from a Parcel. The private Parcel constructor
 * must read the fields in the same order writeToParcel writes them: one int, three strings, then
 * one byte for the boolean.
 */
package com.calvevel.webservices.resource.model.dao

import android.os.Parcel
import android.os.Parcelable
import com.calvevel.webservices.resource.json.location.AdditionalInfoJson
import java.io.Serializable
import kotlin.jvm.JvmField

data class CalvevelAdditionnalInfos(val rating: Int, val illustrationUrl: String?, val prestations: String?, val teasing: String?, val hasPromo:Boolean): Parcelable, Serializable {

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CalvevelAdditionnalInfos> {
            override fun createFromParcel(parcel: Parcel): CalvevelAdditionnalInfos {
                return CalvevelAdditionnalInfos(parcel)
            }

            override fun newArray(size: Int): Array<CalvevelAdditionnalInfos?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Copies the JSON fields one for one; a missing illustration gives a null illustrationUrl
     * instead of failing.
     */
    constructor(additionalInfo: AdditionalInfoJson) : this(
        additionalInfo.rating,
        additionalInfo.illustration?.url,
        additionalInfo.prestations,
        additionalInfo.teasing,
        additionalInfo.promo)

    /**
     * Reads in the order writeToParcel writes; any nonzero byte becomes true, so the 1 written for
     * a promo reads back as true and 0 as false.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readByte() != 0.toByte()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(rating)
        parcel.writeString(illustrationUrl)
        parcel.writeString(prestations)
        parcel.writeString(teasing)
        parcel.writeByte(if (hasPromo) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }
}
