/*
 * Models a single transport provider inside a mode group: a required name plus optional info and
 * label text and a `simplified` flag. Instances come from a JSON object or from a Parcel written
 * by `writeToParcel`, and both paths fill the same four fields. Unlike the group, equality and
 * hashing cover every field.
 */
package com.calvevel.webservices.resource.model.dao.multipath

import android.os.Parcel
import android.os.Parcelable
import com.calvevel.services.utils.JsonResourceUtils
import java.io.Serializable
import org.json.JSONObject

data class MultiPathTransportProvider(
    val name: String,
    val info: String?,
    val label: String?,
    val simplified: Boolean
) : Parcelable, Serializable {

    /**
     * A missing `simplified` key yields false. Info and label come from the nullable reader, so
     * they can stay absent.
     */
    constructor(providerInfoJson: JSONObject) : this(
        JsonResourceUtils.optString(providerInfoJson, KEY_NAME),
        JsonResourceUtils.optStringNullable(providerInfoJson, KEY_INFO),
        JsonResourceUtils.optStringNullable(providerInfoJson, KEY_LABEL),
        providerInfoJson.optBoolean(KEY_SIMPLIFIED, false)
    )

    /**
     * Reads name, info, label and the flag in write order. Only a byte equal to 1 counts as true,
     * which matches the 1 or 0 that `writeToParcel` writes.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readByte() == 1.toByte()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(info)
        dest.writeString(label)
        dest.writeByte(if (simplified) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MultiPathTransportProvider) return false

        return name == other.name &&
                info == other.info &&
                label == other.label &&
                simplified == other.simplified
    }

    /**
     * A null info or label adds 0. For example, name "a" with both null and not simplified hashes
     * to ("a".hashCode() * 31 * 31) * 31.
     */
    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + (info?.hashCode() ?: 0)
        result = 31 * result + (label?.hashCode() ?: 0)
        result = 31 * result + if (simplified) 1 else 0
        return result
    }

    companion object {
        const val KEY_INFO = "info"
        const val KEY_NAME = "name"
        const val KEY_LABEL = "label"
        const val KEY_SIMPLIFIED = "simplified"

        @JvmField
        val CREATOR: Parcelable.Creator<MultiPathTransportProvider> = object : Parcelable.Creator<MultiPathTransportProvider> {
            override fun createFromParcel(source: Parcel) = MultiPathTransportProvider(source)

            override fun newArray(size: Int): Array<MultiPathTransportProvider?> = arrayOfNulls(size)
        }
    }
}
