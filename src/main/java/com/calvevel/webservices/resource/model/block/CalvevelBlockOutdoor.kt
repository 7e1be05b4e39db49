/*
 * Describes an outdoor panoramic block: preview URL, panorama id and optional coordinates, built
 * from a BlockJson, from a panorama id plus a LatLng, or from a Parcel. The LatLng constructor
 * gets the preview URL from OutdoorUrlProvider, while the BlockJson constructor copies the URL as
 * given. writeToParcel writes two strings and then two doubles, and the private Parcel constructor
 * reads them back in that order.
 */
package com.calvevel.webservices.resource.model.block

import android.os.Parcel
import android.os.Parcelable
import com.calvevel.common.model.LatLng
import com.calvevel.panoramic.OutdoorUrlProvider
import com.calvevel.webservices.resource.json.location.blocks.BlockJson
import java.io.Serializable
import kotlin.ReplaceWith
import kotlin.jvm.JvmField

data class CalvevelBlockOutdoor(val url: String?, val panoId: String?, val latitude: Double?, val longitude: Double?) : Serializable, Parcelable {
    /**
     * readDouble always yields a number, so coordinates that were null before parceling come back
     * as 0.0.
     */
    private constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readDouble(),
            source.readDouble()
    )

    constructor(blockJson: BlockJson) : this(blockJson.url,
                                             blockJson.closestPanoramicId,
                                             blockJson.latitude,
                                             blockJson.longitude)

    /**
     * On this path the coordinates are always non-null.
     */
    constructor(panoId: String, coordinates: LatLng) : this(OutdoorUrlProvider.getPreviewUrl(coordinates, false, panoId),
                                                                     panoId,
                                                                     coordinates.latitude,
                                                                     coordinates.longitude)

    /**
     * Returns url whatever pointToLookAt is, and throws NullPointerException when url is null.
     */
    @Deprecated("use url", replaceWith = ReplaceWith("url!!"))
    fun getPreviewUrl(pointToLookAt: LatLng): String = url!!

    override fun describeContents() = 0

    // Missing coordinates are written as 0.0
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(url)
        writeString(panoId)
        writeDouble(latitude ?: 0.0)
        writeDouble(longitude ?: 0.0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CalvevelBlockOutdoor> = object : Parcelable.Creator<CalvevelBlockOutdoor> {
            override fun createFromParcel(source: Parcel): CalvevelBlockOutdoor = CalvevelBlockOutdoor(source)
            override fun newArray(size: Int): Array<CalvevelBlockOutdoor?> = arrayOfNulls(size)
        }
    }
}
