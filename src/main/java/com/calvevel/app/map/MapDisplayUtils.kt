package com.calvevel.app.map

import com.calvevel.app.R
import com.calvevel.map.CalvevelMapFragment

/**
 * Utility which sets the metadata overlay margins of a given MapFragment for its display modes.
 */
object MapDisplayUtils {
    /**
     * isVisible is only true for an added fragment, so context is non-null past this check.
     */
    @JvmStatic
    fun displayFullMap(mapFragment: MapFragment) {
        if (!mapFragment.isVisible) {
            return
        }

        val resources = mapFragment.context!!.resources
        val leftMargin = resources.getDimensionPixelSize(R.dimen.margin_left_meta_data_overlay)
        val topMargin = resources.getDimensionPixelSize(R.dimen.margin_top_meta_data_overlay)
        val rightMargin = resources.getDimensionPixelSize(R.dimen.margin_right_meta_data_overlay)
        val bottomMargin = resources.getDimensionPixelSize(R.dimen.margin_bottom_meta_data_overlay)
        mapFragment.updateMetaDataOverlayMargin(leftMargin, topMargin, rightMargin, bottomMargin)
        // All three modes set the same overlay direction and differ only in margins.
        mapFragment.updateMetaDataOverlayDirection(CalvevelMapFragment.Builder.COPYRIGHTS_RIGHT_TOP)
    }

    /**
     * Same as displayFullMap, but with the gps_ margin set.
     */
    @JvmStatic
    fun displayGPSFull(mapFragment: MapFragment) {
        if (!mapFragment.isVisible) {
            return
        }

        val resources = mapFragment.context!!.resources
        val leftMargin = resources.getDimensionPixelSize(R.dimen.gps_margin_left_meta_data_overlay)
        val topMargin = resources.getDimensionPixelSize(R.dimen.gps_margin_top_meta_data_overlay)
        val rightMargin = resources.getDimensionPixelSize(R.dimen.gps_margin_right_meta_data_overlay)
        val bottomMargin = resources.getDimensionPixelSize(R.dimen.gps_margin_bottom_meta_data_overlay)
        mapFragment.updateMetaDataOverlayMargin(leftMargin, topMargin, rightMargin, bottomMargin)
        mapFragment.updateMetaDataOverlayDirection(CalvevelMapFragment.Builder.COPYRIGHTS_RIGHT_TOP)
    }

    @JvmStatic
    fun displayReducedMap(mapFragment: MapFragment, withCardButtons: Boolean) {
        if (!mapFragment.isVisible) {
            return
        }

        val resources = mapFragment.context!!.resources
        val topMargin =
            resources.getDimensionPixelSize(R.dimen.calvevel__map_fragment_copyrights_vertical)
        val bottomMargin = if (withCardButtons) {
            resources.getDimensionPixelSize(R.dimen.margin_bottom_meta_data_overlay)
        } else {
            topMargin
        }
        val leftMargin =
            resources.getDimensionPixelSize(R.dimen.calvevel__map_fragment_copyrights_horizontal)
        val rightMargin = leftMargin
        mapFragment.updateMetaDataOverlayMargin(leftMargin, topMargin, rightMargin, bottomMargin)
        mapFragment.updateMetaDataOverlayDirection(CalvevelMapFragment.Builder.COPYRIGHTS_RIGHT_TOP)
    }
}
