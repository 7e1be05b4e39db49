/*
 * Holds one route mode, an optional text plus a list of Components, built from a JSONObject, by
 * Jackson through the annotated properties, or from a Parcel, and written back with toJSON or
 * writeToParcel. Equality and hashing look only at text, while isNotEmpty and color inspect the
 * components.
 */
package com.calvevel.webservices.resource.utils.json.route

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.calvevel.services.utils.JsonResourceUtils
import com.calvevel.webservices.resource.utils.map
import java.io.Serializable
import org.json.JSONArray
import org.json.JSONObject

@JsonIgnoreProperties(ignoreUnknown = true)
data class Mode(
    @JsonProperty(KEY_TEXT)
    val text: String?,
    @JsonProperty(KEY_COMPONENTS)
    val components: List<Components> = emptyList()
) : Parcelable, Serializable {

    constructor(json: JSONObject) : this(
        text = JsonResourceUtils.optStringNullable(json, KEY_TEXT),
        components = json.optJSONArray(KEY_COMPONENTS)?.map { Components(it) } ?: emptyList()
    )

    /**
     * Modes with equal text are equal even when their components differ; hashCode follows the same
     * rule, so hashed collections stay consistent.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if(other !is Mode) return false
        return if (text != other.text) false else true
    }

    /**
     * A null text hashes to 0 through Kotlin's nullable hashCode extension.
     */
    override fun hashCode() = text.hashCode()

    /**
     * False for an empty component list; any non-text component counts even when it has no text.
     */
    fun isNotEmpty(): Boolean {
        return components.any { !it.isTextType() || !it.text.isNullOrEmpty() }
    }

    fun toJSON() = JSONObject().apply {
        put(KEY_TEXT, text)
        put(KEY_COMPONENTS, JSONArray().also { array -> components.forEach { array.put(it.toJSON()) } })
    }

    /**
     * Computed once on first access; COLOR_DEFAULT when no text component has a non-empty color.
     */
    val color: String by lazy {
        components
            .firstOrNull { it.isTextType() && !it.color.isNullOrEmpty() }
            ?.color ?: COLOR_DEFAULT
    }

    override fun toString(): String {
        return "Mode(text=$text, components=$components)"
    }

    companion object {

        private const val KEY_TEXT = "text"
        private const val KEY_COMPONENTS = "components"

        @JvmField
        val CREATOR = object : Parcelable.Creator<Mode> {
            override fun createFromParcel(parcel: Parcel): Mode {
                return Mode(parcel)
            }

            override fun newArray(size: Int) = arrayOfNulls<Mode?>(size)
        }

        const val COLOR_DEFAULT = "#FF000000"

    }

    /**
     * Reads text, then the typed list, in the order writeToParcel writes them; changing either
     * side alone would misread the parcel.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString(),
        ArrayList<Components>().apply { parcel.readTypedList(this, Components.CREATOR) }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text)
        parcel.writeTypedList(components)
    }

    override fun describeContents(): Int {
        return 0
    }
}
