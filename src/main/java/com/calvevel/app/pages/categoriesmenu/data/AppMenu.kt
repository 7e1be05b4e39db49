/*
 * Holds the list of apps read from JSON or a Parcel, and indexes them by id for lookup. Unknown
 * JSON fields are ignored. Parceling writes only the list, and the private constructor rebuilds
 * the object from it.
 */
package com.calvevel.app.pages.categoriesmenu.data

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@Suppress("PROPERTY_WONT_BE_SERIALIZED")
data class AppMenu(
    @JsonProperty("apps") val apps: List<App>?
) : Serializable, Parcelable {

    /**
     * Built once, at construction. If two apps share an id, the later one wins, and a null list
     * gives an empty map.
     */
    val mapApps = apps?.associateBy { it.id } ?: emptyMap()

    private constructor(p: Parcel) : this(ArrayList<App>().also { p.readTypedList<App>(it, App.CREATOR) })

    fun getApp(id: String?) = mapApps[id]

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeTypedList(apps)
    }

    override fun describeContents() = 0

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<AppMenu> {
            override fun createFromParcel(parcel: Parcel) = AppMenu(parcel)

            override fun newArray(size: Int) = arrayOfNulls<AppMenu>(size)
        }
    }
}
