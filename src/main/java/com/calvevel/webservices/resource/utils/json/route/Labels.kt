/*
 * Carries optional mono-mode and multi-mode labels and converts them between JSON, Jackson and
 * Android parcels. The JSONObject constructor and toJSON share the monomode and multimode keys,
 * and either mode may be absent. Reading from a Parcel depends on writeToParcel writing monoMode
 * before multiMode.
 */
package com.calvevel.webservices.resource.utils.json.route

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable
import org.json.JSONException
import org.json.JSONObject

@JsonIgnoreProperties(ignoreUnknown = true)
data class Labels constructor(
    @JsonProperty("monomode")
        val monoMode: ModeLabel? = null,
    @JsonProperty("multimode")
        val multiMode: ModeLabel? = null
): Parcelable, Serializable {

    companion object {
        const val KEY_MULTI_MODE = "multimode"
        const val KEY_MONO_MODE = "monomode"

        @JvmField
        val CREATOR = object : Parcelable.Creator<Labels> {
            override fun createFromParcel(parcel: Parcel) = Labels(parcel)
            override fun newArray(size: Int) = arrayOfNulls<Labels>(size)
        }
    }

    /**
     * Each mode becomes null when its key is missing or does not hold a JSON object.
     */
    constructor(json: JSONObject) : this(
            json.optJSONObject(KEY_MONO_MODE)?.let { ModeLabel(it) },
            json.optJSONObject(KEY_MULTI_MODE)?.let { ModeLabel(it) })

    constructor(parcel: Parcel) : this(
            parcel.readParcelable(Mode::class.java.classLoader),
            parcel.readParcelable(Mode::class.java.classLoader))

    @Throws(JSONException::class)
    fun toJSON()= JSONObject().apply {
        // A null mode passes a null value, which Android's JSONObject.put treats as removing the
        // key, so absent modes are left out of the output.
        put(KEY_MONO_MODE,monoMode?.toJSON())
        put(KEY_MULTI_MODE,multiMode?.toJSON())
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(monoMode, flags)
        dest.writeParcelable(multiMode, flags)
    }

    override fun describeContents()=0
}
