/*
 * Holds one signpost entry of a road book action as nullable strings read from JSON, skipping
 * unknown keys. It can be passed between Android components through a Parcel or through Java
 * serialization, and styleInt turns the style string into one of the companion's int codes.
 */
package com.calvevel.webservices.resource.model.dao.roadbook

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
data class RoadBookActionSignpostItem(
        @param:JsonProperty("background_color") val backgroundColor: String?,
        @param:JsonProperty("style") val style: String?,
        @param:JsonProperty("type") val type: String?,
        @param:JsonProperty("value") val value: String?,
        @param:JsonProperty("foreground_color") val foregroundColor: String?
) : Parcelable, Serializable {

    /**
     * Matching is exact and case-sensitive: "bold" gives 1 and "italic" gives 2, while null,
     * "Bold" or any other value gives STYLE_NORMAL, which is 0.
     */
    @Style
    val styleInt: Int
        get() = when (style) {
            "bold" -> STYLE_BOLD
            "italic" -> STYLE_ITALIC
            else -> STYLE_NORMAL
        }

    @Retention(AnnotationRetention.RUNTIME)
    annotation class Style;

    /**
     * Reads the five strings in the order writeToParcel writes them. Changing only one of the two
     * orders would shift values into the wrong fields.
     */
    private constructor(parcel: Parcel) : this(
            backgroundColor = parcel.readString(),
            style = parcel.readString(),
            type = parcel.readString(),
            value = parcel.readString(),
            foregroundColor = parcel.readString()
    )

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(backgroundColor)
        out.writeString(style)
        out.writeString(type)
        out.writeString(value)
        out.writeString(foregroundColor)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        const val STYLE_NORMAL = 0
        const val STYLE_BOLD = 1
        const val STYLE_ITALIC = 2

        @JvmField
        val CREATOR: Parcelable.Creator<RoadBookActionSignpostItem> = object : Parcelable.Creator<RoadBookActionSignpostItem> {
            override fun createFromParcel(parcel: Parcel): RoadBookActionSignpostItem {
                return RoadBookActionSignpostItem(parcel)
            }

            override fun newArray(size: Int): Array<RoadBookActionSignpostItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
