package com.pellenia

import android.content.Context
import com.calvevel.app.pages.debug.points.DataXYDebugPoint
import com.calvevel.app.pages.debug.points.DataXYPointsProvider
import com.calvevel.common.model.LatLng

object DataXYDebugPointsProvider : DataXYPointsProvider {

    override fun requestPoints(context: Context): List<DataXYDebugPoint> =
        LocationDatabase(context).use { db ->
            db.open()

            // The current flags select which stored points are read; each point then shows its own
            // owners, not these flags.
            val sendFlags = SendDestinations.getSendFlags()

            db.getAllLocations(sendFlags)
                .map {
                    DataXYDebugPoint(
                        LatLng(
                            latitude = it.latitude,
                            longitude = it.longitude
                        ),
                        owners = it.owners,
                    )
                }
        }
}
