/*
 * Describes a route provider, with its id, CO2 score, name, more-trips label and links, and logo
 * assets. It is built from a provider JSON object and passed between Android components as a
 * Parcelable. The JSON constructor reads flat keys and nested objects, and hands each logo entry
 * to MultiPathRouteProviderAsset's parser. The private parcel constructor must read the fields in
 * the order writeToParcel writes them, with the asset list last.
 */
package com.calvevel.webservices.resource.model.dao.multipath

import android.os.Parcel
import android.os.Parcelable
import com.calvevel.services.utils.JsonResourceUtils.optString
import com.calvevel.webservices.resource.utils.map
import java.io.Serializable
import org.json.JSONObject

data class MultiPathRouteProviderInfo(
        val id: String,
        val scoreCo2: Double,
        val name: String,
        val moreTripsLabel: String,
        val moreTripsLink: String?,
        val moreTripsDeepLink: String?,
        val assets : List<MultiPathRouteProviderAsset>
) : Parcelable, Serializable {

    companion object {
        const val KEY_ID = "id"
        const val KEY_NAME = "name"
        const val KEY_SCORE_CO2 = "co2_score"
        const val KEY_MORE_TRIPS_LABEL = "more_trips_label"
        const val KEY_MORE_TRIPS_LINK = "more_trips_links"
        const val KEY_MORE_TRIPS_LINK_APP = "app_mobile"
        const val KEY_MORE_TRIPS_DEEP_LINK = "more_trips_deep_links"
        const val KEY_MORE_TRIPS_DEEP_LINK_APP = "app"
        const val KEY_NETWORK = "network"
        const val KEY_NETWORK_NAME = "name"
        const val KEY_NETWORK_OAT = "oat"
        const val KEY_NETWORK_LINK = "link"
        const val KEY_NETWORK_LOGO = "logo"

        @JvmField val CREATOR = object : Parcelable.Creator<MultiPathRouteProviderInfo> {
            override fun createFromParcel(source: Parcel): MultiPathRouteProviderInfo =
                    MultiPathRouteProviderInfo(source)

            override fun newArray(size: Int): Array<MultiPathRouteProviderInfo?> = arrayOfNulls(size)
        }
    }

    constructor(providerInfoJson: JSONObject) : this(
                id = optString(providerInfoJson, KEY_ID),
                scoreCo2 = providerInfoJson.optDouble(KEY_SCORE_CO2 , 0.0),
                name = optString(providerInfoJson, KEY_NAME),
                moreTripsLabel = optString(providerInfoJson, KEY_MORE_TRIPS_LABEL),
                moreTripsLink = providerInfoJson.optJSONObject(KEY_MORE_TRIPS_LINK)?.optString(KEY_MORE_TRIPS_LINK_APP),
                moreTripsDeepLink = providerInfoJson.optJSONObject(KEY_MORE_TRIPS_DEEP_LINK)?.optString(KEY_MORE_TRIPS_DEEP_LINK_APP),
                assets = providerInfoJson.optJSONObject(KEY_NETWORK)?.optJSONArray(KEY_NETWORK_LOGO)
                        ?.map { MultiPathRouteProviderAsset.getMultiPathRouteProviderAsset(it) }
                        ?.filterNotNull() ?: listOf()
    )

    /**
     * The two links use readString without !! because they may be null.
     */
    private constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readDouble(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString(),
            parcel.readString(),
            ArrayList<MultiPathRouteProviderAsset>().apply {
                parcel.readTypedList(this, MultiPathRouteProviderAsset.CREATOR)
            }
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(id)
            writeDouble(scoreCo2)
            writeString(name)
            writeString(moreTripsLabel)
            writeString(moreTripsLink)
            writeString(moreTripsDeepLink)
            writeTypedList(assets)
        }
    }

    override fun describeContents() = 0

    /**
     * Only the web link counts, so a provider with just a deep link reports no more trips.
     */
    fun hasMoreTrips() = moreTripsLink != null
}
