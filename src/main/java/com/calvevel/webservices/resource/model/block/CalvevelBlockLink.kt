/*
 * Represents a labelled link block with a display aspect, built from a BlockJson plus an app id or
 * restored from an Android Parcel. The secondary constructor and fromRating both get the URL from
 * TemplatizedUrlFiller using the app id and the templatized URL; they differ only in how the
 * aspect is chosen. writeToParcel writes label, url and the aspect ordinal in that order, and the
 * private Parcel constructor reads them back in the same order, so the two must change together.
 */
package com.calvevel.webservices.resource.model.block

import android.os.Parcel
import android.os.Parcelable
import com.calvevel.webservices.resource.json.location.blocks.BlockJson
import java.io.Serializable
import kotlin.jvm.JvmField

data class CalvevelBlockLink(val label: String?, val url: String?, val aspect: CalvevelBlockLink.ASPECT) :
    Serializable, Parcelable {
    /**
     * Parcels store the ordinal, so reordering or inserting constants changes how already-written
     * parcels decode.
     */
    enum class ASPECT {
        BUTTON, LINK, TITLE
    }

    private constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        ASPECT.values()[source.readInt()]
    )

    constructor(blockJson: BlockJson, appId: String) : this(blockJson.label,
                                                            TemplatizedUrlFiller.getUrl(
                                                                appId, blockJson.templatizedUrl
                                                            ),
                                                            when (blockJson.aspect) {
                                                                // Any other aspect value falls to the else branch
                                                                // and becomes LINK.
                                                                BlockJson.Aspect.Button -> ASPECT.BUTTON
                                                                BlockJson.Aspect.Link -> ASPECT.LINK
                                                                BlockJson.Aspect.Title -> ASPECT.TITLE
                                                                else -> ASPECT.LINK
                                                            })

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(label)
        writeString(url)
        writeInt(aspect.ordinal)
    }

    override fun describeContents() = 0

    companion object {
        /**
         * Unlike the BlockJson constructor, this always uses LINK whatever blockJson.aspect holds.
         */
        fun fromRating(blockJson: BlockJson, appId: String): CalvevelBlockLink {
            return CalvevelBlockLink(blockJson.label,
                    TemplatizedUrlFiller.getUrl(appId, blockJson.templatizedUrl),
                    ASPECT.LINK
                )
        }

        @JvmField
        val CREATOR: Parcelable.Creator<CalvevelBlockLink> = object : Parcelable.Creator<CalvevelBlockLink> {
            override fun createFromParcel(source: Parcel): CalvevelBlockLink = CalvevelBlockLink(source)
            override fun newArray(size: Int): Array<CalvevelBlockLink?> = arrayOfNulls(size)
        }
    }

}
