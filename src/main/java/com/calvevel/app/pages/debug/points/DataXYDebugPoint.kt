package com.calvevel.app.pages.debug.points

import com.calvevel.common.model.LatLng

/**
 * One debug point. Only coords are displayed in the list; owners defaults to null.
 */
data class DataXYDebugPoint(val coords : LatLng, val owners: Byte? = null)
