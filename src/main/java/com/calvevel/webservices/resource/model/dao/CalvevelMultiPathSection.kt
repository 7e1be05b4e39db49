/*
 * Models one section of a multi-path route, built either from a CalvevelFeatureCollection or from
 * a Parcel, and is also Serializable. Each construction path wraps every feature in a
 * CalvevelMultiPathSectionLine, and latLngs gathers the point lists of those lines the first time
 * it is read. getLongestFeature picks the feature with the greatest duration and returns it only
 * when that duration exceeds a given limit. writeToParcel and the private Parcel constructor must
 * use the same field order, or a parcel round trip will fail.
 */
package com.calvevel.webservices.resource.model.dao

import android.os.Parcel
import android.os.Parcelable
import com.calvevel.common.model.LatLng
import com.calvevel.webservices.resource.json.geojson.CalvevelFeature
import com.calvevel.webservices.resource.json.geojson.CalvevelFeatureCollection
import java.io.Serializable

data class CalvevelMultiPathSection(
        val title: String?,
        val duration: Int,
        val direction: String?,
        val start: String?,
        val end: String?,
        val transportMode: String?,
        val sectionType: String?,
        val lineName: String?,
        val label: String?,
        val features: List<CalvevelFeature>
) : Parcelable, Serializable {

    /**
     * This runs in every constructor, including the Parcel one, so lines are rebuilt from features
     * after unparceling rather than being written to the parcel.
     */
    val lines: List<CalvevelMultiPathSectionLine> = features.map { CalvevelMultiPathSectionLine(it) }
    /**
     * The value is computed once on first access and then cached, giving one point list per line
     * in feature order.
     */
    val latLngs: List<List<LatLng>> by lazy {
        lines.map { it.latLngs }
    }

    /**
     * Must read in exactly the order writeToParcel writes. features is read with
     * CalvevelFeature.CREATOR to match writeTypedList.
     */
    private constructor(parcel: Parcel) : this(
            title = parcel.readString(),
            duration = parcel.readInt(),
            direction = parcel.readString(),
            start = parcel.readString(),
            end = parcel.readString(),
            transportMode = parcel.readString(),
            sectionType = parcel.readString(),
            lineName = parcel.readString(),
            label = parcel.readString(),
            features = ArrayList<CalvevelFeature>().apply {
                parcel.readTypedList(this, CalvevelFeature.CREATOR)
            })

    /**
     * Some names differ from the collection's own: direction comes from lineDirection, and start
     * and end come from startStation and endStation.
     */
    constructor(featureCollection: CalvevelFeatureCollection) : this(
            title = featureCollection.title,
            duration = featureCollection.duration,
            direction = featureCollection.lineDirection,
            start = featureCollection.startStation,
            end = featureCollection.endStation,
            transportMode = featureCollection.transportMode,
            sectionType = featureCollection.sectionType,
            lineName = featureCollection.lineName,
            label = featureCollection.label,
            features = featureCollection.calvevelFeatures)

    /**
     * Because the comparison is strict, a tie keeps the earlier feature. Example: with durations
     * 5, 9, 9 and maxDuration 8, the first feature with duration 9 is returned. With maxDuration 9
     * the result is null, and an empty features list also gives null.
     */
    fun getLongestFeature(maxDuration: Int): CalvevelFeature? {
        // extract longest feature
        val longestFeature = features.iterator().run {
            if (!hasNext()) null
            else {
                next().let {
                    if (!hasNext()) it
                    else {
                        var max = it
                        var longestDuration = it.duration
                        while (hasNext()) {
                            val next = next()
                            val nextDuration = next.duration
                            if (longestDuration < nextDuration) {
                                longestDuration = nextDuration
                                max = next
                            }
                        }
                        max
                    }
                }
            }
        }
        return if (longestFeature != null && longestFeature.duration > maxDuration) {
            longestFeature
        } else null
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeInt(duration)
        parcel.writeString(direction)
        parcel.writeString(start)
        parcel.writeString(end)
        parcel.writeString(transportMode)
        parcel.writeString(sectionType)
        parcel.writeString(lineName)
        parcel.writeString(label)
        parcel.writeTypedList(features)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CalvevelMultiPathSection> {
            override fun createFromParcel(parcel: Parcel): CalvevelMultiPathSection {
                return CalvevelMultiPathSection(parcel)
            }

            override fun newArray(size: Int): Array<CalvevelMultiPathSection?> {
                return arrayOfNulls(size)
            }
        }
    }
}
