/*
 * Picks the navigation camera that matches a GPS behavior and builds it for the given map.
 */
package com.calvevel.mappygps.utils.extensions

import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.navigation.ui.camera.Camera
import com.calvevel.mappygps.model.behavior.GPSBehavior
import com.calvevel.mappygps.model.behavior.VehicleGPSBehavior
import com.calvevel.mappygps.model.behavior.WalkGPSBehavior
import com.calvevel.mappygps.model.camera.CalvevelVehicleCamera
import com.calvevel.mappygps.model.camera.CalvevelWalkCamera

/**
 * Vehicle and walk behaviors each get their own camera type, built from the map and the behavior
 * itself; any other subtype yields null, so callers must cope with having no camera.
 */
fun GPSBehavior.toCamera(mapBoxMap: MapboxMap): Camera? =
    when(this) {
        is VehicleGPSBehavior -> CalvevelVehicleCamera(mapBoxMap, this)
        is WalkGPSBehavior -> CalvevelWalkCamera(mapBoxMap, this)
        else -> null
    }
