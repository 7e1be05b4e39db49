/*
 * Models one selectable group of transport modes, built from a JSON object or rebuilt from a
 * Parcel, and carrying its position in the server's list as `index`. Its providers are held as
 * `MultiPathTransportProvider` objects, and the lookup methods search them by exact name. Identity
 * is narrowed to index, id and label, so two groups with different providers or flags can still be
 * equal. The parcel constructor must read fields in exactly the order `writeToParcel` writes them.
 */
package com.calvevel.webservices.resource.model.dao.multipath

import android.os.Parcel
import android.os.Parcelable
import com.calvevel.services.utils.JsonResourceUtils
import com.calvevel.webservices.resource.utils.map
import java.io.Serializable
import org.json.JSONObject

data class MultiPathTransportModeGroup(
    val id: String,
    val label: String,
    val isRecommended: Boolean,
    val isOptional: Boolean,
    val possibleTransportProviders: List<MultiPathTransportProvider>,
    val index: Int,
    val icon: String
) : Parcelable, Serializable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MultiPathTransportModeGroup> =
            object : Parcelable.Creator<MultiPathTransportModeGroup> {
                override fun createFromParcel(source: Parcel) = MultiPathTransportModeGroup(source)

                override fun newArray(size: Int): Array<MultiPathTransportModeGroup?> = arrayOfNulls(size)
            }

        const val KEY_ID = "id"
        const val KEY_LABEL = "label"
        const val KEY_RECOMMENDED = "recommended"
        const val KEY_OPTIONAL = "optional"
        const val KEY_PROVIDERS = "providers"
        const val KEY_ICON = "icon"
    }

    /**
     * Derived once at construction from the providers list, in the same order. It is not parcelled
     * but is rebuilt when the parcel constructor runs.
     */
    val possibleTransportProviderNames = possibleTransportProviders.map { it.name }

    /**
     * Reads id, label, the two flags, the providers, index and icon, mirroring `writeToParcel`;
     * reordering either side shifts every later field.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString()!!,
            parcel.readString()!!,
            parcel.readByte() != 0.toByte(),
            parcel.readByte() != 0.toByte(),
        ArrayList<MultiPathTransportProvider>().apply { parcel.readTypedList(this, MultiPathTransportProvider.CREATOR) },
        parcel.readInt(),
        parcel.readString()!!
    )

    /**
     * The caller supplies `index`, usually the array position. Missing boolean keys fall back to
     * false, and a missing providers array gives an empty list.
     */
    constructor(
        jsonMode: JSONObject,
        index: Int
    ) : this(
        JsonResourceUtils.optString(jsonMode, KEY_ID),
        JsonResourceUtils.optString(jsonMode, KEY_LABEL),
        jsonMode.optBoolean(KEY_RECOMMENDED),
        jsonMode.optBoolean(KEY_OPTIONAL),
        jsonMode.optJSONArray(KEY_PROVIDERS)?.map { MultiPathTransportProvider(it) } ?: emptyList(),
        index,
        JsonResourceUtils.optString(jsonMode, KEY_ICON),
    )

    /**
     * Returns false when the group has no providers.
     */
    fun containTransportMode(transportMode: String): Boolean {
        return possibleTransportProviders.any {
            it.name == transportMode
        }
    }

    fun isCarMode(): Boolean {
        return id == "voiture"
    }

    /**
     * Takes the first provider whose name matches exactly. It returns null both when no provider
     * matches and when the match has no info.
     */
    fun getInfoTransportMode(modeName: String): String? {
        return possibleTransportProviders.firstOrNull { it.name == modeName }?.info
    }

    fun getProviderLabel(providerName: String): String? {
        return possibleTransportProviders.firstOrNull { it.name == providerName }?.label
    }

    // Groups are equal when index, id and label match; the other properties are ignored.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MultiPathTransportModeGroup) return false

        // For example, groups ("bus", "Bus", 0) and ("bus", "Bus", 1) differ only by index and are
        // unequal.
        return if (index != other.index || id != other.id || label != other.label) {
            false
        } else {
            true
        }
    }

    /**
     * Hashes only the fields that `equals` compares, so equal groups always produce equal hashes.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + label.hashCode()
        result = 31 * result + index
        return result
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(id)
        writeString(label)
        // Flags are written as 1 or 0; the reader treats any nonzero byte as true.
        writeByte(if (isRecommended) 1 else 0)
        writeByte(if (isOptional) 1 else 0)
        writeTypedList(possibleTransportProviders)
        writeInt(index)
        writeString(icon)
    }
}
