// Stand-in for the Mapbox Navigation UI camera input: the current location and route progress.
package com.mapbox.navigation.ui.camera

import android.location.Location
import com.mapbox.navigation.base.trip.model.RouteProgress

class RouteInformation(val location: Location?, val routeProgress: RouteProgress?)
