/*
 * Bundles five optional pieces of map controller state (settings, camera, gestures, user location
 * and metadata) into one Parcelable. Instances come from the public constructor, from the Builder,
 * or from a Parcel through CREATOR, and the Builder leaves any part it was not given as null.
 * writeToParcel writes the five parts in a fixed order and the Parcel constructor reads them back
 * in the same order, so the two must always change together.
 */
package com.calvevel.map.model

import android.os.Parcel
import android.os.Parcelable

class MapControllerSavedInstance(
    mapSettingsSavedInstance: MapSettingsSavedInstance?,
    mapCameraSavedInstance: MapCameraSavedInstance?,
    mapGestureSavedInstance: MapGestureSavedInstance?,
    userLocationSavedInstance: UserLocationSavedInstance?,
    metaDataSavedInstance: MetaDataSavedInstance?
) : Parcelable {
    /**
     * Any of the five parts may be null, either because it was never set or because the parcel
     * held a null in its place.
     */
    val mapSettingsSavedInstance: MapSettingsSavedInstance?
    val mapCameraSavedInstance: MapCameraSavedInstance?
    val mapGestureSavedInstance: MapGestureSavedInstance?
    val userLocationSavedInstance: UserLocationSavedInstance?
    val metaDataSavedInstance: MetaDataSavedInstance?

    init {
        this.mapSettingsSavedInstance = mapSettingsSavedInstance
        this.mapCameraSavedInstance = mapCameraSavedInstance
        this.mapGestureSavedInstance = mapGestureSavedInstance
        this.userLocationSavedInstance = userLocationSavedInstance
        this.metaDataSavedInstance = metaDataSavedInstance
    }

    /**
     * Copies the builder's current values, so any part that was never set stays null.
     */
    private constructor(builder: Builder) : this(
        builder.mapSettingsSavedInstance,
        builder.mapCameraSavedInstance,
        builder.mapGestureSavedInstance,
        builder.userLocationSavedInstance,
        builder.metaDataSavedInstance
    )

    /**
     * Each part is read with its own class's class loader so the parcel can recreate that type, in
     * the same order writeToParcel uses.
     */
    constructor(parcel: Parcel) : this(
            parcel.readParcelable<MapSettingsSavedInstance>(MapSettingsSavedInstance::class.java.classLoader),
            parcel.readParcelable<MapCameraSavedInstance>(MapCameraSavedInstance::class.java.classLoader),
            parcel.readParcelable<MapGestureSavedInstance>(MapGestureSavedInstance::class.java.classLoader),
            parcel.readParcelable<UserLocationSavedInstance>(UserLocationSavedInstance::class.java.classLoader),
            parcel.readParcelable<MetaDataSavedInstance>(MetaDataSavedInstance::class.java.classLoader)) {
    }

    /**
     * None of the parts carry special contents such as file descriptors, so no flags are reported.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // This order defines the parcel layout, and a null part is written as a null marker that
        // reads back as null.
        parcel.writeParcelable(mapSettingsSavedInstance, flags)
        parcel.writeParcelable(mapCameraSavedInstance, flags)
        parcel.writeParcelable(mapGestureSavedInstance, flags)
        parcel.writeParcelable(userLocationSavedInstance, flags)
        parcel.writeParcelable(metaDataSavedInstance, flags)
    }

    /**
     * Fields are publicly readable but set only through the fluent methods, which accept non-null
     * values, so the only way to leave a part null is to skip its setter.
     */
    class Builder {

        var mapSettingsSavedInstance: MapSettingsSavedInstance? = null
            private set
        var mapCameraSavedInstance: MapCameraSavedInstance? = null
            private set
        var mapGestureSavedInstance: MapGestureSavedInstance? = null
            private set
        var userLocationSavedInstance: UserLocationSavedInstance? = null
            private set
        var metaDataSavedInstance: MetaDataSavedInstance? = null
            private set

        fun mapSettingsSavedInstance(mapSettingsSavedInstance: MapSettingsSavedInstance): Builder {
            this.mapSettingsSavedInstance = mapSettingsSavedInstance
            return this
        }

        fun mapCameraSavedInstance(mapCameraSavedInstance: MapCameraSavedInstance): Builder {
            this.mapCameraSavedInstance = mapCameraSavedInstance
            return this
        }

        fun mapGestureSavedInstance(mapGestureSavedInstance: MapGestureSavedInstance): Builder {
            this.mapGestureSavedInstance = mapGestureSavedInstance
            return this
        }

        fun userLocationSavedInstance(userLocationSavedInstance: UserLocationSavedInstance): Builder {
            this.userLocationSavedInstance = userLocationSavedInstance
            return this
        }

        fun metaDataSavedInstance(metaDataSavedInstance: MetaDataSavedInstance): Builder {
            this.metaDataSavedInstance = metaDataSavedInstance
            return this
        }

        /**
         * build can be called repeatedly, and each call makes a new instance from the builder's
         * values at that moment.
         */
        fun build(): MapControllerSavedInstance {
            return MapControllerSavedInstance(this)
        }
    }

    /**
     * A companion named CREATOR gives the class the static CREATOR field that Parcel looks up when
     * recreating instances.
     */
    companion object CREATOR : Parcelable.Creator<MapControllerSavedInstance> {
        override fun createFromParcel(parcel: Parcel): MapControllerSavedInstance {
            return MapControllerSavedInstance(parcel)
        }

        override fun newArray(size: Int): Array<MapControllerSavedInstance?> {
            // Every slot starts as null for the framework to fill.
            return arrayOfNulls(size)
        }
    }
}
