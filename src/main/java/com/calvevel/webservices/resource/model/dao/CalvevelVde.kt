/*
 * Holds ten optional strings copied from VdeJson (title, tracking URLs, button label, image,
 * paragraph text, app id and edito link fields) and carries them through Parcel or Java
 * serialization. Parcel reading and writing use one fixed field order, so adding or moving a field
 * must change both. isValid tells callers whether the data is complete enough to use, and empty()
 * gives an instance with every field null.
 */
package com.calvevel.webservices.resource.model.dao

import android.os.Parcel
import android.os.Parcelable
import com.calvevel.webservices.resource.json.vde.VdeJson
import java.io.Serializable
import kotlin.jvm.JvmField

data class CalvevelVde(
    val title: String? = null,
    val trackingClickUrl: String? = null,
    val trackingDisplayUrl: String? = null,
    val buttonLabel: String? = null,
    val imageUrl: String? = null,
    val paragraph: String? = null,
    val appId: String? = null,
    val editoLinkTarget: String? = null,
    val editoLinkUrl: String? = null,
    val editoRubricIds: String? = null
): Serializable, Parcelable {

    /**
     * Reads the ten strings in exactly the order writeToParcel writes them; any mismatch shifts
     * every later field into the wrong property.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    /**
     * Renames JSON fields: vdeTrackUrl becomes trackingClickUrl, vdeDisplayUrl trackingDisplayUrl,
     * imgUrl imageUrl, description paragraph, vdeAppId appId.
     */
    constructor(vdeJson: VdeJson) : this(
        vdeJson.title,
        vdeJson.vdeTrackUrl,
        vdeJson.vdeDisplayUrl,
        vdeJson.buttonLabel,
        vdeJson.imgUrl,
        vdeJson.description,
        vdeJson.vdeAppId,
        vdeJson.editoLinkTarget,
        vdeJson.editoLinkUrl,
        vdeJson.editoRubricIds
    )

    /**
     * Order must match the Parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(trackingClickUrl)
        parcel.writeString(trackingDisplayUrl)
        parcel.writeString(buttonLabel)
        parcel.writeString(imageUrl)
        parcel.writeString(paragraph)
        parcel.writeString(appId)
        parcel.writeString(editoLinkTarget)
        parcel.writeString(editoLinkUrl)
        parcel.writeString(editoRubricIds)
    }

    override fun describeContents(): Int {
        return 0
    }
    /**
     * Requires non-empty click and display tracking URLs and button label, plus at least one
     * target: appId or editoLinkUrl. With those three set and only editoLinkUrl non-empty it
     * returns true; with both appId and editoLinkUrl null or empty it returns false. Title, image
     * and paragraph are not checked.
     */
    fun isValid(): Boolean {
        return !trackingClickUrl.isNullOrEmpty() && !trackingDisplayUrl.isNullOrEmpty() && !buttonLabel.isNullOrEmpty() && (!appId.isNullOrEmpty() || !editoLinkUrl.isNullOrEmpty())
    }

    companion object {
        /**
         * Same as the no-argument constructor: every field is null, so isValid returns false for
         * the result.
         */
        fun empty() : CalvevelVde {
            return CalvevelVde()
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<CalvevelVde> {

            override fun createFromParcel(parcel: Parcel): CalvevelVde {
                return CalvevelVde(parcel)
            }

            override fun newArray(size: Int): Array<CalvevelVde?> {
                return arrayOfNulls(size)
            }
        }
    }

}
