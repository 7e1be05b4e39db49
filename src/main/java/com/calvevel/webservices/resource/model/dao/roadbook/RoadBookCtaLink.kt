/*
 * Holds the desktop, app and mobile web links of a road book call to action. They are read from
 * JSON and can be passed through a Parcel or through Java serialization.
 */
package com.calvevel.webservices.resource.model.dao.roadbook

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
data class RoadBookCtaLink(
        @param:JsonProperty("web_desktop") val urlDesktop: String?,
        @JsonProperty("app_mobile") val urlAppMobile: String = "",
        @param:JsonProperty("web_mobile") val urlWebMobile: String?
) : Parcelable, Serializable {

    /**
     * Computed once on first access, and always equal to urlAppMobile because that property never
     * changes.
     */
    @Deprecated("rather use [urlAppMobile]")
    val link: String by lazy { urlAppMobile }

    /**
     * Reads the three links in writeToParcel's order. urlAppMobile is asserted non-null, so a
     * parcel holding null in that slot throws; writeToParcel never writes null there because the
     * field is non-null.
     */
    private constructor(parcel: Parcel) : this(
            urlDesktop = parcel.readString(),
            urlAppMobile = parcel.readString()!!,
            urlWebMobile = parcel.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(urlDesktop)
        writeString(urlAppMobile)
        writeString(urlWebMobile)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RoadBookCtaLink> = object : Parcelable.Creator<RoadBookCtaLink> {
            override fun createFromParcel(source: Parcel): RoadBookCtaLink =
                    RoadBookCtaLink(source)

            override fun newArray(size: Int): Array<RoadBookCtaLink?> =
                    arrayOfNulls(size)
        }
    }
}
