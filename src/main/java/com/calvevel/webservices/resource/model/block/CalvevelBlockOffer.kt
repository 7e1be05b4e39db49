/*
 * Holds an offer block: app id, booking URL, image URL, details URL and label, built from a
 * BlockOfferJson or restored from a Parcel. The JSON constructor gets bookUrl from
 * TemplatizedUrlFiller using the app id, and imageUrl from the brand through CalvevelDensity and
 * then URLHelper.formatUrl. writeToParcel and the private Parcel constructor use the same order of
 * five strings.
 */
package com.calvevel.webservices.resource.model.block

import android.os.Parcel
import android.os.Parcelable
import com.calvevel.utils.CalvevelDensity
import com.calvevel.utils.URLHelper
import com.calvevel.webservices.resource.json.location.blocks.BlockOfferJson
import java.io.Serializable
import kotlin.jvm.JvmField

data class CalvevelBlockOffer(
                      val appId: String,
                      val bookUrl: String?,
                      val imageUrl: String?,
                      val detailsUrl: String,
                      val label: String) :
    Serializable, Parcelable {

    /**
     * The !! reads match the non-null properties, so a parcel holding null in the first, fourth or
     * fifth slot throws NullPointerException.
     */
    private constructor(source: Parcel) : this(
        source.readString()!!,
        source.readString(),
        source.readString(),
        source.readString()!!,
        source.readString()!!
    )

    /**
     * The JSON details field becomes detailsUrl and teaser becomes label.
     */
    constructor(blockOfferJson: BlockOfferJson) : this(
        blockOfferJson.appId,
        TemplatizedUrlFiller.getUrl(blockOfferJson.appId, blockOfferJson.bookUrl),
        URLHelper.formatUrl(CalvevelDensity.getPoiAssetUrlFromDensity(blockOfferJson.brand)),
        blockOfferJson.details,
        blockOfferJson.teaser)

    override fun describeContents() = 0


    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(appId)
        writeString(bookUrl)
        writeString(imageUrl)
        writeString(detailsUrl)
        writeString(label)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CalvevelBlockOffer> = object : Parcelable.Creator<CalvevelBlockOffer> {
            override fun createFromParcel(source: Parcel): CalvevelBlockOffer = CalvevelBlockOffer(source)
            override fun newArray(size: Int): Array<CalvevelBlockOffer?> = arrayOfNulls(size)
        }
    }
}
