/*
 * Holds the list of banners from the config JSON. It can be parcelled, Java-serialized, or written
 * to and read from a file as JSON with calvevelObjectMapper, through the Cachable contract.
 * getBanner finds a banner by id in that list.
 */
package com.calvevel.webservices.resource.json.config

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.calvevel.services.utils.calvevelObjectMapper
import com.calvevel.webservices.resource.json.Cachable
import java.io.File
import java.io.IOException
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
data class CalvevelConfigStore(
        @JsonProperty("banners") val banners: List<CalvevelConfigBanner>
) : Parcelable, Serializable, Cachable {

    override fun describeContents() = 0

    /**
     * Each banner is written by its own writeToParcel, and createFromParcel reads them back with
     * CalvevelConfigBanner.CREATOR.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeTypedList(banners)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CalvevelConfigStore> {
            override fun createFromParcel(source: Parcel) = CalvevelConfigStore(source.createTypedArrayList(CalvevelConfigBanner.CREATOR)!!)
            override fun newArray(size: Int) = arrayOfNulls<CalvevelConfigStore>(size)
        }

        fun fromCache(file: File): CalvevelConfigStore {
            // Jackson's readValue throws on a missing or malformed file, and nothing here catches
            // the exception.
            return calvevelObjectMapper().readValue(file, CalvevelConfigStore::class.java)
        }
    }

    @Throws(IOException::class)
    override fun toCache(file: File) {
        calvevelObjectMapper().writeValue(file, this)
    }

    /**
     * With duplicate ids the first match in list order wins; the result is null when no banner has
     * the id.
     */
    fun getBanner(id: String): CalvevelConfigBanner? = this.banners.firstOrNull { it.id == id }
}
