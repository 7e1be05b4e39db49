/*
 * Adds no overrides, so walking navigation gets the generic camera's step-based zoom and tilt
 * unchanged.
 */
package com.calvevel.mappygps.model.camera

import com.mapbox.mapboxsdk.maps.MapboxMap
import com.calvevel.mappygps.model.behavior.GPSBehavior

class CalvevelWalkCamera(mapboxMap: MapboxMap,behavior: GPSBehavior) : CalvevelGenericCamera(mapboxMap,behavior)
