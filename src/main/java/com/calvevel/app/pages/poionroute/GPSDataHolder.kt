/*
 * Carries the decoded route points and their color-split polylines as one result.
 */
package com.calvevel.app.pages.poionroute

import com.mapbox.mapboxsdk.annotations.PolylineOptions
import com.calvevel.common.model.LatLng

data class GPSDataHolder(val polyline: List<LatLng>, val polylineOptions: List<PolylineOptions>)
