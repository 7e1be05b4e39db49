/*
 * Turns a public transport block's JSON into mode and line entries (a URL plus alternative text),
 * a list of departures and a first and last departures text, and makes the result parcelable. Each
 * departure carries a label, a real-time flag and its list of times. JSON values that are missing
 * become nulls for the strings and empty lists for departures and times, so neither list is ever
 * null. Each Parcel constructor must read fields in exactly the order its writeToParcel writes
 * them.
 */
package com.calvevel.webservices.resource.model.block

import android.os.Parcel
import android.os.Parcelable
import com.calvevel.webservices.resource.json.location.blocks.BlockJson
import com.calvevel.webservices.resource.json.location.blocks.PublicTransportDeparture
import java.io.Serializable

data class CalvevelBlockPublicTransport(
    val modeUrl: String?,
    val modeDescription: String?,
    val lineUrl: String?,
    val lineDescription: String?,
    val departures: List<Departure>,
    val firstLastDepartures: String?
) : Parcelable {

    /**
     * A missing departures array gives an empty list, and each present entry is converted by the
     * Departure JSON constructor.
     */
    constructor(blockJson: BlockJson) : this(
        blockJson.publicTransportMode?.url,
        blockJson.publicTransportMode?.alternative,
        blockJson.publicTransportLine?.url,
        blockJson.publicTransportLine?.alternative,
        blockJson.publicTransportDepartures?.map(::Departure) ?: emptyList(),
        blockJson.publicTransportFirstLastDepartures
    )

    /**
     * Reads four strings, then the typed departures list, then firstLastDepartures, matching the
     * sequence in writeToParcel.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        mutableListOf<Departure>().apply {
            source.readTypedList(this, Departure.CREATOR)
        },
        source.readString()
    )


    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(modeUrl)
        writeString(modeDescription)
        writeString(lineUrl)
        writeString(lineDescription)
        writeTypedList(departures)
        writeString(firstLastDepartures)
    }

    override fun describeContents(): Int = 0

    data class Departure(
        val label: String,
        val realTime: Boolean,
        val times: List<String>
    ) : Parcelable, Serializable {

        /**
         * A missing realTime defaults to false, and missing times default to an empty list.
         */
        constructor(publicTransportDeparture: PublicTransportDeparture) : this(
            publicTransportDeparture.label,
            publicTransportDeparture.realTime ?: false,
            publicTransportDeparture.times ?: emptyList()
        )

        /**
         * label is declared non-null, so a string is always written for it; the !! relies on this.
         */
        constructor(source: Parcel) : this(
            source.readString()!!,
            1 == source.readInt(),
            mutableListOf<String>().apply {
                source.readStringList(this)
            }
        )

        override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
            writeString(label)
            // The Parcel stores the boolean as 1 or 0, and the Parcel constructor decodes it by
            // comparing with 1.
            writeInt(if (realTime) 1 else 0)
            // Writes the count and then each string; readStringList fills the new list in place in
            // the same order.
            writeStringList(times)
        }

        override fun describeContents(): Int = 0


        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Departure> {
                override fun createFromParcel(source: Parcel): Departure {
                    return Departure(source)
                }

                override fun newArray(size: Int): Array<Departure?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CalvevelBlockPublicTransport> {
            override fun createFromParcel(source: Parcel): CalvevelBlockPublicTransport {
                return CalvevelBlockPublicTransport(source)
            }

            override fun newArray(size: Int): Array<CalvevelBlockPublicTransport?> {
                return arrayOfNulls(size)
            }
        }
    }
}
