/*
 * Describes one transport mode read from the inventory JSON. It can pass between Android
 * components as a Parcelable or be Java-serialized. Writing and reading a parcel must keep the
 * same field order: id, label, icon, providers, the favourite flag as one byte, then the critair
 * list. The companion holds the provider and id string constants, a car default built from them,
 * and the CREATOR that Android uses to rebuild instances.
 */
package com.calvevel.webservices.resource.json.inventory

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.VisibleForTesting
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
data class TransportModeStoreJson(
    @JsonProperty("id")
    val id: String?,
    @JsonProperty("label")
    val label: String?,
    @JsonProperty("icon")
    val icon: String?,
    @JsonProperty("providers") val
    providers: List<String>?,
    @JsonProperty("fit_for_favourite")
    val fitForFavourite: Boolean,
    @JsonProperty("critair")
    val critair: List<CritairJson>?
) : Parcelable, Serializable {

    /**
     * True only when id is neither null nor empty, so id "" gives false.
     */
    val isValid: Boolean
        get() = !id.isNullOrEmpty()

    /**
     * The reads must follow the exact order of writeToParcel, or each field would pick up another
     * field's bytes.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        ArrayList<String>().also { parcel.readStringList(it) },
        parcel.readByte() != 0.toByte(),
        ArrayList<CritairJson>().also {
            // Each critair entry is rebuilt through CritairJson's own CREATOR.
            parcel.readTypedList(it, CritairJson.CREATOR)
        }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(label)
        parcel.writeString(icon)
        parcel.writeStringList(providers)
        parcel.writeByte(if (fitForFavourite) 1 else 0)
        parcel.writeTypedList(critair)
    }

    /**
     * 0 flags no special contents, such as file descriptors, in the parcel.
     */
    override fun describeContents(): Int = 0

    companion object {
        const val PROVIDER_CAR = "car"
        const val PROVIDER_TRAIN = "train"
        const val PROVIDER_MOTORBIKE = "motorbike"
        const val PROVIDER_BSS = "bss"
        const val PROVIDER_CITYSCOOT = "cityscoot"
        const val PROVIDER_PUBLIC_TRANSPORTS = "tc"
        const val PROVIDER_COUP = "coup"
        const val PROVIDER_BIKE = "bike"
        const val PROVIDER_DONKEY_REPUBLIC = "donkey"
        const val PROVIDER_PARK_RIDE = "parkandride"
        const val PROVIDER_TROTTINETTE = "trottinette"
        const val PROVIDER_WALK = "walk"

        const val ID_CAR = "voiture"
        const val ID_TAXI = "taxi"
        @VisibleForTesting
        const val ID_CAR_POOLING = "covoiturage"
        const val ID_MOTORBIKE = "motorbike"
        @VisibleForTesting
        const val ID_BIKE = "velo"
        @VisibleForTesting
        const val ID_PEDESTRIAN = "pieton"

        /**
         * The fallback mode is the car: id "voiture", icon and sole provider "car", allowed as a
         * favourite, with no critair list.
         */
        val defaultTransportMode = TransportModeStoreJson(
            id = ID_CAR,
            label = "Voiture",
            icon = PROVIDER_CAR,
            providers = listOf(PROVIDER_CAR),
            fitForFavourite = true,
            critair = null
        )

        @JvmField
        val CREATOR = object : Parcelable.Creator<TransportModeStoreJson> {
            override fun createFromParcel(parcel: Parcel): TransportModeStoreJson {
                return TransportModeStoreJson(parcel)
            }

            override fun newArray(size: Int): Array<TransportModeStoreJson?> {
                // Returns an array of the requested size, filled with nulls.
                return arrayOfNulls(size)
            }
        }
    }
}
