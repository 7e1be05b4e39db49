/*
 * Holds one item as Jackson decodes it from JSON, skipping unknown keys. It can be passed between
 * Android components as a Parcelable and is also Java Serializable. writeToParcel and the private
 * Parcel constructor must use the same field order and types, or the fields will be read back
 * wrongly. The companion CREATOR is what Android calls to rebuild instances from a Parcel.
 */
package com.calvevel.webservices.resource.json

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable
import kotlin.jvm.JvmField

@JsonIgnoreProperties(ignoreUnknown = true)
data class KubernetesItemJson(
    @JsonProperty("name") val name: String,
    @JsonProperty("namespace") val namespace: String,
    @JsonProperty("creation") val creation: String,
    @JsonProperty("link") val link: String,
    @JsonProperty("delete") val delete: Boolean,
    @JsonProperty("host") val host: String?,
    @JsonProperty("port") val port: Int
): Parcelable, Serializable {
    /**
     * The first four strings are read with !!, so a null there throws; host may stay null.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readByte() != 0.toByte(),
        parcel.readString(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(namespace)
        parcel.writeString(creation)
        parcel.writeString(link)
        // The Boolean is written as byte 1 or 0, and any nonzero byte reads back as true.
        parcel.writeByte(if (delete) 1 else 0)
        parcel.writeString(host)
        parcel.writeInt(port)
    }

    /**
     * Zero means the contents hold no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<KubernetesItemJson> = object : Parcelable.Creator<KubernetesItemJson> {
            override fun createFromParcel(parcel: Parcel): KubernetesItemJson {
                return KubernetesItemJson(parcel)
            }

            override fun newArray(size: Int): Array<KubernetesItemJson?> {
                return arrayOfNulls(size)
            }
        }
    }

}
