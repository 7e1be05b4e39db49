/*
 * Wraps a possibly null MapControllerSavedInstance as the map fragment's saved state, writing it
 * into the parcel as a single nested Parcelable.
 */
package com.calvevel.map.model

import android.os.Parcel
import android.os.Parcelable

class MapFragmentSavedInstance(val mapControllerSavedInstance: MapControllerSavedInstance?) :
    Parcelable {

    private constructor(builder: Builder) : this(builder.mapControllerSavedInstance) {
    }

    /**
     * Reads back the single entry written by writeToParcel, and because it is private, other code
     * can only unparcel through CREATOR.
     */
    private constructor(`in`: Parcel) : this(`in`.readParcelable(MapControllerSavedInstance::class.java.classLoader)) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(mapControllerSavedInstance, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MapFragmentSavedInstance> {
        override fun createFromParcel(parcel: Parcel): MapFragmentSavedInstance {
            return MapFragmentSavedInstance(parcel)
        }

        override fun newArray(size: Int): Array<MapFragmentSavedInstance?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Unlike the public constructor, the Builder requires a non-null controller state.
     */
    class Builder(val mapControllerSavedInstance: MapControllerSavedInstance) {
        fun build(): MapFragmentSavedInstance {
            return MapFragmentSavedInstance(this)
        }
    }
}
