package com.calvevel.mappygps.ui.fragment.overlay

import com.calvevel.map.MapController
import com.calvevel.map.MapControllerCallback
import com.calvevel.map.MapUtils
import com.calvevel.map.CalvevelMapFragment
import com.calvevel.mappygps.R

class CalvevelGPSGUIDefaultFragment{

    class MapPaddingCallback(val fragment: CalvevelMapFragment,
                             val margin: Int,
                             val endViewHeightPx: Int,
                             val animated: Boolean): MapControllerCallback {
        override fun onMapControllerReady(mapController: MapController?) {
            // Returns without padding if the fragment has no view or context yet.
            var h = fragment.view?.height ?: return
            val context = fragment.context ?: return

            val mapMetaDataOverlayLeft = context.resources.getDimensionPixelSize(R.dimen.gps_margin_left_meta_data_overlay)
            val mapMetaDataOverlayTop = context.resources.getDimensionPixelSize(R.dimen.gps_margin_top_meta_data_overlay)
            val mapMetaDataOverlayRight = context.resources.getDimensionPixelSize(R.dimen.gps_margin_right_meta_data_overlay)
            val mapMetaDataOverlayBottom = context.resources.getDimensionPixelSize(R.dimen.gps_margin_bottom_meta_data_overlay)

            val minPadWithMap = context.resources.getDimensionPixelSize(R.dimen.gps_min_padding_with_map)
            // Second value is the view height minus both margins and the end view, e.g. 1000 -
            // 20*2 - 300 = 660.
            val padding = intArrayOf(minPadWithMap, h - margin*2 - endViewHeightPx, minPadWithMap, 0)

            MapUtils.setMapPaddingAccordingToParent(mapController, animated, fragment.view, null, null, null, null, padding)
            fragment.setMapMetaDataOverlayMargin(mapMetaDataOverlayLeft, mapMetaDataOverlayTop, mapMetaDataOverlayRight, mapMetaDataOverlayBottom)
            fragment.updateMapMetaDataOverlayDirection(30)

        }

    }
}
