/*
 * Models the top-level multipath response: a query id plus the list of mode groups it offers.
 * Parsing walks the JSON array in order and passes each element's position to the group as its
 * index. Parcel writing and reading keep the fields in the same order, and the groups are nested
 * through their own creator.
 */
package com.calvevel.webservices.resource.model.dao.multipath

import android.os.Parcel
import android.os.Parcelable
import com.calvevel.services.utils.JsonResourceUtils
import java.io.Serializable
import org.json.JSONObject

data class MultiPathTransports(
    val queryId: String,
    val possibleTransportModeGroups: List<MultiPathTransportModeGroup>
) : Parcelable, Serializable {

    /**
     * Each group's index is its array position. The first element gets 0, the second gets 1, and
     * so on, so reordering the response changes group equality. A missing array gives an empty
     * list.
     */
    constructor(multiPathTransportsResponse: JSONObject) : this(
        JsonResourceUtils.optString(multiPathTransportsResponse, KEY_QUERY_ID),
        multiPathTransportsResponse.optJSONArray(KEY_TRANSPORT_MODES_GROUPS)?.let { array ->
            (0 until array.length()).map { i ->
                MultiPathTransportModeGroup(
                    array.optJSONObject(i),
                    i
                )
            }
        } ?: emptyList()
    )

    /**
     * Reads the query id, then the typed group list, matching `writeToParcel`.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        ArrayList<MultiPathTransportModeGroup>().apply {
            parcel.readTypedList(
                this,
                MultiPathTransportModeGroup.CREATOR
            )
        }
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(queryId)
        dest.writeTypedList(possibleTransportModeGroups)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MultiPathTransports) return false

        // List equality relies on the group `equals`, which checks only index, id and label. Two
        // responses whose groups differ only in providers or flags therefore compare equal.
        return queryId == other.queryId && possibleTransportModeGroups == other.possibleTransportModeGroups
    }

    override fun hashCode(): Int {
        var result = queryId.hashCode()
        result = 31 * result + possibleTransportModeGroups.hashCode()
        return result
    }

    companion object {
        const val KEY_QUERY_ID = "qid"
        const val KEY_TRANSPORT_MODES_GROUPS = "transport_modes"

        @JvmField
        val CREATOR: Parcelable.Creator<MultiPathTransports> = object : Parcelable.Creator<MultiPathTransports> {
            override fun createFromParcel(source: Parcel) = MultiPathTransports(source)

            override fun newArray(size: Int): Array<MultiPathTransports?> = arrayOfNulls(size)
        }
    }
}
