/*
 * Groups a condensed and an expanded list of Mode for a route label, loaded from a JSONObject,
 * through Jackson, or from a Parcel. Each list is converted element by element with Mode's own
 * JSON and Parcel code, and a missing array becomes an empty list. Equality compares both lists,
 * so it inherits Mode's text-only comparison.
 */
package com.calvevel.webservices.resource.utils.json.route

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.calvevel.webservices.resource.utils.map
import java.io.Serializable
import org.json.JSONArray
import org.json.JSONObject

@JsonIgnoreProperties(ignoreUnknown = true)
data class ModeLabel(
    @JsonProperty(KEY_CONDENSED)
    val condensed: List<Mode> = emptyList(),
    @JsonProperty(KEY_EXPANDED)
    val expanded: List<Mode> = emptyList()
): Parcelable, Serializable {

    /**
     * optJSONArray yields null for an absent or non-array key, and the elvis turns that into an
     * empty list.
     */
    constructor(json: JSONObject) : this(
        condensed = json.optJSONArray(KEY_CONDENSED)?.map { Mode(it) } ?: emptyList(),
        expanded = json.optJSONArray(KEY_EXPANDED)?.map { Mode(it) } ?: emptyList()
    )

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if(other !is ModeLabel) return false
        return (condensed == other.condensed) &&
                (expanded == other.expanded)
    }

    /**
     * Standard 31-multiplier mix; for example, list hashes 2 and 5 give 31*2+5 = 67.
     */
    override fun hashCode(): Int {
        var result = condensed.hashCode()
        result = 31 * result + expanded.hashCode()
        return result
    }

    override fun toString(): String {
        return "ModeLabel(condensed=$condensed, expanded=$expanded)"
    }

    /**
     * Always writes both keys, as empty arrays when a list is empty, so the JSON constructor
     * rebuilds the same lists.
     */
    fun toJSON(): JSONObject {
        return JSONObject().also { json ->
            json.put(KEY_CONDENSED, JSONArray().also { array -> condensed.forEach { array.put(it.toJSON()) } })
            json.put(KEY_EXPANDED, JSONArray().also { array -> expanded.forEach { array.put(it.toJSON()) } })
        }
    }

    companion object {

        private const val KEY_CONDENSED = "condensed"
        private const val KEY_EXPANDED = "expanded"

        @JvmField
        val CREATOR = object : Parcelable.Creator<ModeLabel> {
            override fun createFromParcel(parcel: Parcel): ModeLabel {
                return ModeLabel(parcel)
            }

            override fun newArray(size: Int) = arrayOfNulls<ModeLabel?>(size)
        }

    }

    /**
     * The first readTypedList fills condensed and the second fills expanded, matching the write
     * order in writeToParcel.
     */
    private constructor(parcel: Parcel) : this(
        ArrayList<Mode>().apply { parcel.readTypedList(this, Mode.CREATOR) },
        ArrayList<Mode>().apply { parcel.readTypedList(this, Mode.CREATOR) }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(condensed)
        parcel.writeTypedList(expanded)
    }

    override fun describeContents(): Int {
        return 0
    }
}
