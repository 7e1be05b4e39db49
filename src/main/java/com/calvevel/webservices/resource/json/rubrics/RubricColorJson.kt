/*
 * A rubric's id and colour string, read from JSON and passed between Android components either as
 * a Parcelable or as Serializable.
 */
package com.calvevel.webservices.resource.json.rubrics

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
data class RubricColorJson constructor(
	@JsonProperty("id") val id: String,
	@JsonProperty("color") val color: String
) : Parcelable, Serializable {

	/**
	 * Reads the fields in the order writeToParcel writes them, id then colour; a null string
	 * throws instead of building a partial object.
	 */
	private constructor(parcel: Parcel) : this(
		parcel.readString()!!,
		parcel.readString()!!
	)

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(id)
		parcel.writeString(color)
	}

	override fun describeContents(): Int = 0

	companion object {
		@JvmField
		val CREATOR: Parcelable.Creator<RubricColorJson> = object : Parcelable.Creator<RubricColorJson> {
			override fun createFromParcel(parcel: Parcel) = RubricColorJson(parcel)

			override fun newArray(size: Int) = arrayOfNulls<RubricColorJson>(size)
		}
	}
}
