/*
 * Carries the activity id and consent flag as an intent extra. It is built through CREATOR.build
 * with a Builder lambda and is parcelled as a string followed by an int of 1 or 0.
 */
package com.calvevel.mytrips

import android.os.Parcel
import android.os.Parcelable

/**
 * @param activityId the activity id.
 * @param isRGPDAccepted whether the user has accepted the RGPD consent.
 */
class MyTripsConfig(
    val activityId: String,
    val isRGPDAccepted: Boolean
) : Parcelable {
    /**
     * Android's Parcelable looks up a companion named CREATOR; this one also hosts build.
     */
    companion object CREATOR : Parcelable.Creator<MyTripsConfig> {
        fun build(block: Builder.() -> Unit) = Builder().apply(block).build()

        override fun createFromParcel(parcel: Parcel): MyTripsConfig {
            return MyTripsConfig(parcel)
        }

        override fun newArray(size: Int): Array<MyTripsConfig?> {
            return arrayOfNulls(size)
        }
    }

    class Builder {
        /**
         * build throws UninitializedPropertyAccessException if the block never sets activityId;
         * isRGPDAccepted defaults to false.
         */
        lateinit var activityId: String
        var isRGPDAccepted: Boolean = false

        fun build() = MyTripsConfig(
            activityId,
            isRGPDAccepted
        )
    }

    constructor(builder: Builder) : this(
        builder.activityId,
        builder.isRGPDAccepted
    )

    /**
     * Reads fields in the order writeToParcel writes them; the !! throws if the string read is
     * null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readInt() == 1
    )

    /**
     * A null dest writes nothing.
     */
    override fun writeToParcel(dest: Parcel?, flags: Int) {
        dest?.writeString(activityId)
        dest?.writeInt(if (isRGPDAccepted) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }
}
