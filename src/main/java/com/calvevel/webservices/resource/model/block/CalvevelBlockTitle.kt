/*
 * Immutable title block that can be built from a BlockJson and passed around as either a Java
 * Serializable or an Android Parcelable. The JSON aspect is mapped onto the local ASPECT enum. The
 * Parcel constructor must read fields in exactly the order writeToParcel writes them: title,
 * aspect ordinal, illustration URL.
 */
package com.calvevel.webservices.resource.model.block

import android.os.Parcel
import android.os.Parcelable

import com.calvevel.webservices.resource.json.location.blocks.BlockJson

import java.io.Serializable

data class CalvevelBlockTitle(
        val title: String?,
        val aspect: ASPECT,
        val illustrationUrl: String?) : Serializable, Parcelable {

    enum class ASPECT {
        PART_TITLE,
        PRODUCT_TITLE,
        CONTENT_TITLE
    }

    /**
     * The aspect is restored by ordinal index, for example 2 gives CONTENT_TITLE. Reordering or
     * inserting ASPECT constants therefore changes how already written ordinals decode.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            ASPECT.values()[parcel.readInt()],
            parcel.readString()) {
    }

    /**
     * Any JSON aspect other than the three listed falls back to PART_TITLE. The illustration URL
     * is null when the JSON has no illustration.
     */
    constructor(blockJson: BlockJson): this(
            title = blockJson.title,
            aspect = when (blockJson.aspect) {
                BlockJson.Aspect.PartTitle -> ASPECT.PART_TITLE
                BlockJson.Aspect.ContentTitle -> ASPECT.CONTENT_TITLE
                BlockJson.Aspect.ProductTitle -> ASPECT.PRODUCT_TITLE
                else -> ASPECT.PART_TITLE
            },
            illustrationUrl = blockJson.illustrationUrl?.url
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeInt(aspect.ordinal)
        parcel.writeString(illustrationUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CalvevelBlockTitle> {
            override fun createFromParcel(parcel: Parcel): CalvevelBlockTitle {
                return CalvevelBlockTitle(parcel)
            }

            override fun newArray(size: Int): Array<CalvevelBlockTitle?> {
                return arrayOfNulls(size)
            }
        }
    }
}
