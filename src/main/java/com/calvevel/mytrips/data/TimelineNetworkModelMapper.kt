package com.calvevel.mytrips.data

import java.text.SimpleDateFormat
import kotlin.math.roundToInt

/**
 * Map the distance provided in [TimelineNetworkModel] which are in meter and mostly with
 * long number
 * turn into distance Model with a value represents in kilometer and a round at 1 decimal
 */
class TimelineNetworkModelMapper : Mapper<TimelineNetworkModel, TimelineModel>{

    /**
     * Convert the NetworkModel in TimelineModel.
     * @param from [TimelineNetworkModel]
     * @return [TimelineModel] with a value distance represented in kilometer and a round at 1 decimal
     */
    override fun map(from: TimelineNetworkModel): TimelineModel {

        // transform into the TimelineModel unit value (km)
        val distanceInKm = from.transportDistance / TimelineModel.KILOMETER_TO_METER
        // Above 1000 m the value becomes whole km, e.g. 12345 m gives 12. Up to 1000 m one decimal
        // is kept, e.g. 740 m gives 0.7.
        val distance =
            if (from.transportDistance > TimelineModel.KILOMETER_TO_METER) {
                distanceInKm.roundToInt().toFloat() // no floating point
            } else {
                distanceInKm.round(1).toFloat() // 1 digit after the point
            }
        // parse throws ParseException unless the string starts with a yyyy-MM-dd date.
        return TimelineModel(dateFormat.parse(from.time), distance)
    }

    companion object {
        const val DATE_FORMAT = "yyyy-MM-dd"
        val dateFormat = SimpleDateFormat(DATE_FORMAT)
    }
}

/**
 * Rounds half up at 10^decimals, e.g. 3.14f.round(1) = 31 / 10.0 = 3.1. A zero or negative count
 * leaves the multiplier at 1.
 */
fun Float.round(decimals: Int): Double {
    var multiplier = 1.0
    repeat(decimals) { multiplier *= 10 }
    return Math.round(this * multiplier) / multiplier
}
