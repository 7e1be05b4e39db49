/*
 * Holds an image block built from block JSON, with an optional link, legend and display aspect,
 * and parcels it for Android components. The image URL comes from the best source the JSON has,
 * and the helper checks report which optional parts are non-empty.
 */
package com.calvevel.webservices.resource.model.block

import android.os.Parcel
import android.os.Parcelable
import com.calvevel.webservices.resource.json.location.blocks.BlockJson
import java.io.Serializable

data class CalvevelBlockImage(val linkUrl: String?, val imageUrl: String?, val legend: String?, val aspect: ASPECT) : Serializable, Parcelable {

    enum class ASPECT {
        NORMAL,
        LOGO,
        ILLUSTRATION_FICHE,
        UNDEFINED
    }

    companion object {

        @JvmField val CREATOR: Parcelable.Creator<CalvevelBlockImage> = object : Parcelable.Creator<CalvevelBlockImage> {
            override fun createFromParcel(source: Parcel) = CalvevelBlockImage(source)
            override fun newArray(size: Int) = arrayOfNulls<CalvevelBlockImage?>(size)
        }

    }

    /**
     * Reads values in writeToParcel's order. The aspect is read back by ordinal, so ASPECT must
     * keep the same order between the write and the read.
     */
    private constructor(source:Parcel): this(
        source.readString(),
        source.readString(),
        source.readString(),
        ASPECT.values()[source.readInt()]
    )

    /**
     * hd is preferred, then image, then thumbnail. Any unmatched aspect, including null, becomes
     * UNDEFINED.
     */
    constructor(blockJson: BlockJson, appId: String) : this(TemplatizedUrlFiller.getUrl(appId, blockJson.templatizedUrl),
        blockJson.hd ?: blockJson.image ?: blockJson.thumbnail,
        blockJson.legend,
        when (blockJson.aspect) {
            BlockJson.Aspect.Logo -> ASPECT.LOGO
            BlockJson.Aspect.IllustrationFiche -> ASPECT.ILLUSTRATION_FICHE
            BlockJson.Aspect.Normal -> ASPECT.NORMAL
            else -> ASPECT.UNDEFINED
        })

    fun hasAspect() = aspect != ASPECT.UNDEFINED

    /**
     * An empty string counts as absent, the same as null.
     */
    fun hasImage() = !imageUrl.isNullOrEmpty()

    fun hasLegend() = !legend.isNullOrEmpty()

    fun hasLink() = !linkUrl.isNullOrEmpty()

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(linkUrl)
        dest.writeString(imageUrl)
        dest.writeString(legend)
        dest.writeInt(aspect.ordinal)
    }
}
