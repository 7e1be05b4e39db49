package com.calvevel.map.model

import android.os.Parcel
import android.os.Parcelable
import com.mapbox.mapboxsdk.camera.CameraPosition

/**
 * A [MapCameraSavedInstance] stores the data to guarantee a map fragment camera settings result
 * can be restored if it is re-created when using it again.
 *
 *
 * It is [Parcelable], meaning instances can be stored to preserve CalvevelMapFragment state when its view is destroyed.
 */
class MapCameraSavedInstance(cameraPosition: CameraPosition?) : Parcelable {

    val cameraPosition: CameraPosition?

    init {
        this.cameraPosition = cameraPosition
    }

    private constructor(builder: Builder) : this(builder.cameraPosition)

    /**
     * Reads the one value writeToParcel writes. A null camera position comes back as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable<Parcelable>(CameraPosition::class.java.classLoader) as CameraPosition?
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(cameraPosition, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Builder {

        /**
         * Stays null unless cameraPosition() is called, so build() can give an instance with no
         * camera.
         */
        var cameraPosition: CameraPosition? = null
            private set

        fun cameraPosition(cameraPosition: CameraPosition): Builder {
            this.cameraPosition = cameraPosition
            return this
        }

        fun build(): MapCameraSavedInstance {
            return MapCameraSavedInstance(this)
        }

    }

    /**
     * Android looks up this companion by the name CREATOR to rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<MapCameraSavedInstance> {
        override fun createFromParcel(parcel: Parcel): MapCameraSavedInstance {
            return MapCameraSavedInstance(parcel)
        }

        override fun newArray(size: Int): Array<MapCameraSavedInstance?> {
            return arrayOfNulls(size)
        }
    }

}
