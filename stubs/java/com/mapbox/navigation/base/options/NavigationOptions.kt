// Stand-in for the Mapbox Navigation SDK's navigation options: the location engine and the formatters the
// guidance screen uses.
package com.mapbox.navigation.base.options

import android.content.Context
import com.mapbox.android.core.location.LocationEngine
import com.mapbox.navigation.base.formatter.DistanceFormatter

class NavigationOptions(
    val applicationContext: Context,
    val locationEngine: LocationEngine,
    val distanceFormatter: DistanceFormatter?,
    val timeFormatType: Int
)
