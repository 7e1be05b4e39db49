/*
 * Wraps one MultiPathTransports value so it can travel in an Android Parcel. writeToParcel writes
 * it as a single nested parcelable, and CREATOR rebuilds the wrapper by reading that value back
 * through the private constructor.
 */
package com.calvevel.webservices.resource.store

import android.os.Parcel
import android.os.Parcelable
import com.calvevel.webservices.resource.model.dao.multipath.MultiPathTransports
import java.io.Serializable

data class MultiPathTransportsStore(val multiPathTransports: MultiPathTransports) : Parcelable, Serializable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MultiPathTransportsStore> {
            override fun createFromParcel(parcel: Parcel): MultiPathTransportsStore {
                return MultiPathTransportsStore(parcel)
            }

            override fun newArray(size: Int): Array<MultiPathTransportsStore?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Reads with the MultiPathTransports class loader so the nested type can be resolved; the !!
     * throws if the parcel yields null.
     */
    private constructor(source: Parcel) : this(source.readParcelable<MultiPathTransports>(MultiPathTransports::class.java.classLoader)!!)

    override fun describeContents() = 0

    /**
     * Writes only the wrapped value, matching the single read in the private constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(multiPathTransports, flags)
    }
}
