/*
 * Models one banner from the config JSON, with its text, link, image references and enabled flag,
 * and lets it travel as a Parcelable or a Serializable. The parcel path needs writeToParcel and
 * CREATOR to handle the eight values in the same order, which is also the constructor order. The
 * public imageUrl is derived from the raw _imageUrl by passing it through
 * CalvevelDensity.getPoiAssetUrlFromDensity and then URLHelper.formatUrl.
 */
package com.calvevel.webservices.resource.json.config

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.calvevel.utils.CalvevelDensity
import com.calvevel.utils.URLHelper
import java.io.Serializable

/**
 * Jackson skips JSON keys that have no matching property instead of failing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class CalvevelConfigBanner(
        @JsonProperty("id") val id: String,
        @JsonProperty("title") val title: String?,
        @JsonProperty("subtitle") val subtitle: String?,
        @JsonProperty("action_label") val actionLabel: String?,
        @JsonProperty("url") val url: String?,
        @JsonProperty("image_name") val imageName: String?,
        @JsonProperty("image_url")  private val _imageUrl: String?,
        @JsonProperty("enable")  val enable: Boolean = false
) : Parcelable, Serializable {

        // Density-specific asset URL, resolved on first access
        val imageUrl: String by lazy {
                // This is computed once per instance. Only the raw _imageUrl is parcelled, so an
                // unparcelled copy computes it again on its own first access.
                URLHelper.formatUrl(CalvevelDensity.getPoiAssetUrlFromDensity(_imageUrl))
        }

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeString(id)
                dest.writeString(title)
                dest.writeString(subtitle)
                dest.writeString(actionLabel)
                dest.writeString(url)
                dest.writeString(imageName)
                dest.writeString(_imageUrl)
                // The Boolean is written as one byte, 1 or 0, and the creator reads any nonzero
                // byte as true.
                dest.writeByte(if (enable) 1 else 0)
        }

        companion object {
                @JvmField
                val CREATOR = object : Parcelable.Creator<CalvevelConfigBanner> {
                        // readString returns a nullable value, so !! asserts that the id is
                        // present; writeToParcel always writes a non-null id in the first slot.
                        override fun createFromParcel(source: Parcel) = CalvevelConfigBanner(source.readString()!!, source.readString(),
                                source.readString(), source.readString(), source.readString(), source.readString(), source.readString(),
                                source.readByte() != 0.toByte())

                        override fun newArray(size: Int) = arrayOfNulls<CalvevelConfigBanner>(size)
                }
        }
}
