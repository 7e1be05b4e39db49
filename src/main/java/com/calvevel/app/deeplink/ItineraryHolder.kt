/*
 * Collects itinerary parameters keyed by ItineraryKeys and carries them through a Parcel.
 * writeToParcel writes the entry count and then an ordinal and string for each entry, and the
 * private constructor reads that same sequence back. Keys travel as enum ordinals, so writer and
 * reader need the same ItineraryKeys order. ItineraryModes maps mode names found in URLs to
 * internal mode keys.
 */
package com.calvevel.app.deeplink

import android.os.Parcel
import android.os.Parcelable

class ItineraryHolder() : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ItineraryHolder> = object : Parcelable.Creator<ItineraryHolder> {
            override fun createFromParcel(source: Parcel): ItineraryHolder = ItineraryHolder(source)
            override fun newArray(size: Int): Array<ItineraryHolder?> = arrayOfNulls(size)
        }
    }

    /**
     * fields is already initialized here, since delegating to this() runs the property
     * initializers first. An ordinal of -1 is skipped without reading a string.
     */
    private constructor(`in`: Parcel) : this() {
        val nbField = `in`.readInt()
        if (nbField > 0) {
            val keys = ItineraryKeys.values()
            var i = 0
            do {
                i++
                val ordinal = `in`.readInt()
                val key = if (ordinal == -1) null else (keys.get(ordinal))
                if (key != null) {
                    val value = `in`.readString()!!
                    fields.put(key, value)
                }
            } while (i < nbField)
        }
    }

    private val fields: MutableMap<ItineraryKeys, String> = HashMap()

    private var multiSteps = false

    fun addField(itineraryKey: ItineraryKeys, value: String) {
        // A second ITI_STEP removes the stored step and sets multiSteps. Example: "A" is stored,
        // "B" removes it, and a third "C" is stored again. Other keys overwrite.
        if (itineraryKey == ItineraryKeys.ITI_STEP && fields.get(ItineraryKeys.ITI_STEP) != null) {
            multiSteps = true
            fields.remove(
                itineraryKey
            )
        } else {
            fields.put(
                itineraryKey, value
            )
        }
    }

    fun getField(key: ItineraryKeys): String? {
        return fields[key]
    }

    fun hasMultiSteps(): Boolean {
        return multiSteps
    }

    fun isEmpty(): Boolean {
        return fields.isEmpty()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "ItineraryHolder{" +
                "fields=" + fields +
                '}'
    }

    /**
     * multiSteps is not written, so a copy read back reports hasMultiSteps() as false.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(fields.size)
        for (entry in fields.entries) {
            val key = entry.key
            val value = entry.value
            dest.writeInt(key.ordinal)
            dest.writeString(value)
        }
    }

    enum class ItineraryModes(val modeKey: String, val modeForPattern: String, val modeForHash: String) {
        MODE_AUTO("car", "auto", "voiture"),
        MODE_TC("tc", "transports-en-commun", "tc"),
        MODE_VELO("bike", "velo", "velo"),
        MODE_PIETON("walk", "pieton", "pieton"),
        MODE_VELO_LIB("bike", "velo0", "velo0");

        companion object {

            /**
             * Matches either the pattern or the hash form, first constant in enum order; "voiture"
             * gives "car", and both bike modes give "bike". Returns null on no match.
             */
            fun keyFromUrlMode(mode: String): String? {
                for (modes in values()) {
                    if (modes.modeForPattern == mode || modes.modeForHash == mode) return modes.modeKey
                }
                return null
            }

        }
    }
}
