/*
 * Pairs an optional suggestion with a resolved location for one end of a search, and can be passed
 * in a Parcel or serialized. The my-location flag is fixed at construction from the suggestion.
 * equals and hashCode use that flag and the location, never the suggestion, and they replace the
 * data-class versions.
 */
package com.calvevel.app.common.search

import android.os.Parcel
import android.os.Parcelable
import com.calvevel.webservices.resource.json.Suggestion
import com.calvevel.webservices.resource.model.dao.CalvevelLocation
import java.io.Serializable
import kotlin.jvm.JvmField

data class SearchHolder(
    val suggestion: Suggestion? = null,
    var calvevelLocation: CalvevelLocation? = null
) : Parcelable, Serializable {

    /**
     * This is computed once; a null suggestion counts as not my-location, and a later change to
     * calvevelLocation never alters it.
     */
    private val myLocationType = suggestion?.isMyLocation() == true

    /**
     * Reads the fields in the same order that writeToParcel writes them.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readParcelable<Suggestion>(Suggestion::class.java.classLoader),
        parcel.readParcelable<CalvevelLocation>(CalvevelLocation::class.java.classLoader)
    )

    val isMyLocationType: Boolean
        get() = myLocationType

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SearchHolder) return false

        // Any two my-location holders are equal whatever their location; a my-location holder
        // never equals a plain one; otherwise only calvevelLocation is compared, never suggestion.
        return (myLocationType && other.myLocationType) ||
            (myLocationType == other.myLocationType && calvevelLocation == other.calvevelLocation)
    }

    override fun hashCode(): Int {
        // All my-location holders share -1, which keeps hashCode consistent with equals; a null
        // location hashes to 0.
        return if (myLocationType) -1 else calvevelLocation?.hashCode() ?: 0
    }

    fun isFilled() = calvevelLocation != null || myLocationType

    /**
     * Unlike isFilled, this is also true for a plain holder that has no location yet.
     */
    val isMyLocation: Boolean
        get() = myLocationType || calvevelLocation == null

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(suggestion, 0)
        dest.writeParcelable(calvevelLocation, 0)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SearchHolder> = object : Parcelable.Creator<SearchHolder> {
            override fun createFromParcel(source: Parcel): SearchHolder = SearchHolder(source)

            override fun newArray(size: Int): Array<SearchHolder?> = arrayOfNulls(size)
        }
    }
}
