/*
 * Holds two optional Mode values, one for mono mode and one for multi mode, and converts the pair
 * to and from Jackson, org.json and Parcel forms. Every conversion handles monoMode before
 * multiMode, and the Parcel constructor must read in the order writeToParcel writes.
 */
package com.calvevel.webservices.resource.utils.json.route

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.VisibleForTesting
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable
import kotlin.jvm.JvmField
import org.json.JSONObject

@JsonIgnoreProperties(ignoreUnknown = true)
data class Title(
        @JsonProperty(KEY_MONO_MODE) val monoMode: Mode? = null,
        @JsonProperty(KEY_MULTI_MODE) val multiMode: Mode? = null) : Parcelable, Serializable {

    /**
     * writeParcelable records a null Mode, so readParcelable returns null for it. Mode's class
     * loader is passed so the nested object can be created.
     */
    constructor(parcel: Parcel) : this(
            parcel.readParcelable<Mode>(Mode::class.java.classLoader),
            parcel.readParcelable<Mode>(Mode::class.java.classLoader))

    /**
     * Builds only the mono mode from the string, and multiMode stays null.
     */
    @VisibleForTesting
    constructor(title: String) : this(Mode(title), null)

    /**
     * Each key that is absent or does not hold an object yields a null mode.
     */
    constructor(json: JSONObject) : this(
            json.optJSONObject(KEY_MONO_MODE)?.let { return@let Mode(it) },
            json.optJSONObject(KEY_MULTI_MODE)?.let { return@let Mode(it) })

    fun toJSON(): JSONObject {
        return JSONObject().apply {
            put(KEY_MONO_MODE, monoMode?.toJSON())
            put(KEY_MULTI_MODE, multiMode?.toJSON())
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(monoMode, flags)
        parcel.writeParcelable(multiMode, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        const val KEY_MONO_MODE = "monomode"
        const val KEY_MULTI_MODE = "multimode"

        @JvmField
        val CREATOR = object : Parcelable.Creator<Title> {
            override fun createFromParcel(parcel: Parcel): Title {
                return Title(parcel)
            }

            override fun newArray(size: Int): Array<Title?> {
                return arrayOfNulls(size)
            }

        }
    }

}
