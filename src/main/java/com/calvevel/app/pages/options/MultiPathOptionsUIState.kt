/*
 * Holds the choices made on a route options screen: the transport mode, car and motorbike holders,
 * three speed keys and five on/off flags. It is Parcelable so the whole state can be passed
 * through a Parcel. The Parcel constructor and writeToParcel must keep the same field order and
 * types, so a new field has to be added to both.
 */
package com.calvevel.app.pages.options

import android.os.Parcel
import android.os.Parcelable
import com.calvevel.app.pages.options.contents.vehicle.VehicleLayoutHolder
import com.calvevel.webservices.resource.json.inventory.TransportModeStoreJson

data class MultiPathOptionsUIState(
    var selectedTransportMode: TransportModeStoreJson,
    var carHolder: VehicleLayoutHolder,
    var motorbikeHolder: VehicleLayoutHolder,
    var selectedWalkSpeedKey: String,
    var selectedBikeSpeedKey: String,
    var selectedTrottinetteSpeedKey: String,
    var selectedBikeFree: Boolean = false,
    var selectedPublicTransport: Boolean = false,
    var filterPersonalBike:Boolean = false,
    var filterPersonalMotorbike:Boolean = false,
    var filterPersonalTrottinette:Boolean = false
) : Parcelable {
    /**
     * Reads the fields back in exactly the order writeToParcel wrote them. Each !! throws if a
     * parcelable or string comes back null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(TransportModeStoreJson::class.java.classLoader)!!,
        parcel.readParcelable(VehicleLayoutHolder::class.java.classLoader)!!,
        parcel.readParcelable(VehicleLayoutHolder::class.java.classLoader)!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
    ) {
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(selectedTransportMode, flags)
        dest.writeParcelable(carHolder, flags)
        dest.writeParcelable(motorbikeHolder, flags)
        dest.writeString(selectedWalkSpeedKey)
        dest.writeString(selectedBikeSpeedKey)
        dest.writeString(selectedTrottinetteSpeedKey)
        // Each Boolean takes one byte, 1 for true and 0 for false. On reading, any nonzero byte
        // counts as true.
        dest.writeByte(if (selectedBikeFree) 1 else 0)
        dest.writeByte(if (selectedPublicTransport) 1 else 0)
        dest.writeByte(if (filterPersonalBike) 1 else 0)
        dest.writeByte(if (filterPersonalMotorbike) 1 else 0)
        dest.writeByte(if (filterPersonalTrottinette) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MultiPathOptionsUIState> {
            override fun createFromParcel(source: Parcel): MultiPathOptionsUIState {
                return MultiPathOptionsUIState(source)
            }

            override fun newArray(size: Int): Array<MultiPathOptionsUIState?> {
                return arrayOfNulls(size)
            }
        }
    }
}
