/*
 * Rubric entry with an id, label and parent, read from JSON and also passable through an Android
 * Parcel or Java serialization.
 */
package com.calvevel.webservices.resource.json.location

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
data class RubricJson(
        @JsonProperty("id")
        var id: String?,
        @JsonProperty("label")
        var label: String?,
        @JsonProperty("parent")
        var parent: String?
): Parcelable, Serializable {
        /**
         * Reads the strings in the order writeToParcel writes them, so the two sides must stay
         * aligned.
         */
        constructor(parcel: Parcel) : this(
                parcel.readString(),
                parcel.readString(),
                parcel.readString()) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(id)
                parcel.writeString(label)
                parcel.writeString(parent)
        }

        override fun describeContents(): Int {
                return 0
        }

        /**
         * Android finds this CREATOR to rebuild instances from a Parcel.
         */
        companion object CREATOR : Parcelable.Creator<RubricJson> {
                override fun createFromParcel(parcel: Parcel): RubricJson {
                        return RubricJson(parcel)
                }

                /**
                 * Returns an array of the requested size, with every slot null.
                 */
                override fun newArray(size: Int): Array<RubricJson?> {
                        return arrayOfNulls(size)
                }
        }
}
