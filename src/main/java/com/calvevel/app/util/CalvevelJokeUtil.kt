/*
 * Replaces the map's joke markers through LocationsMarkerManager, driven either by a feature
 * toggle or by a search easter egg. Each entry point clears existing joke markers first, so
 * calling again replaces them rather than stacking them.
 */
package com.calvevel.app.util

import android.content.Context
import com.calvevel.app.common.search.SearchEasterEgg
import com.calvevel.app.map.LocationsMarkerManager
import com.calvevel.common.model.LatLng
import com.calvevel.utils.ToggleFeatureHelper

object CalvevelJokeUtil {

    @JvmStatic
    fun addJokeMarkers(context: Context, placeMapMarkerManager: LocationsMarkerManager) {
        // Clearing runs even when the toggle is off, so disabling the feature removes markers left
        // by an earlier call.
        placeMapMarkerManager.clearJokeMarkers()
        if (ToggleFeatureHelper.isAprilFishEnabled(context)) {
            // Two 17-point coordinate sequences are added. They end on the same point, and the
            // second one's first nine points repeat the first one's second to tenth points before
            // the two paths diverge.
            placeMapMarkerManager.addJokeMarker(LatLng(48.827893, 2.227502),
                    LatLng(48.829687, 2.226492),
                    LatLng(48.833188, 2.225147),
                    LatLng(48.836133, 2.223233),
                    LatLng(48.840984, 2.223340),
                    LatLng(48.848567, 2.225711),
                    LatLng(48.854239, 2.223919),
                    LatLng(48.863006, 2.227384),
                    LatLng(48.866457, 2.229251),
                    LatLng(48.869802, 2.233103),
                    LatLng(48.87235, 2.235109),
                    LatLng(48.876192, 2.240765),
                    LatLng(48.879152, 2.244517),
                    LatLng(48.881424, 2.247435),
                    LatLng(48.884444, 2.251212),
                    LatLng(48.887428, 2.254195),
                    LatLng(48.890454, 2.258229))
            placeMapMarkerManager.addJokeMarker(LatLng(48.829687, 2.226492),
                    LatLng(48.833188, 2.225147),
                    LatLng(48.836133, 2.223233),
                    LatLng(48.840984, 2.223340),
                    LatLng(48.848567, 2.225711),
                    LatLng(48.854239, 2.223919),
                    LatLng(48.863006, 2.227384),
                    LatLng(48.866457, 2.229251),
                    LatLng(48.869802, 2.233103),
                    LatLng(48.871200, 2.238177),
                    LatLng(48.873042, 2.242007),
                    LatLng(48.875095, 2.244239),
                    LatLng(48.878926, 2.248294),
                    LatLng(48.882489, 2.252317),
                    LatLng(48.885819, 2.254903),
                    LatLng(48.888634, 2.257135),
                    LatLng(48.890454, 2.258229))
        }
    }

    @JvmStatic
    fun addEasterEggMarkers(placeMapMarkerManager: LocationsMarkerManager, easterEgg: SearchEasterEgg) {
        // Clears first, so only this easter egg's markers remain and any toggle-driven joke
        // markers are removed.
        placeMapMarkerManager.clearJokeMarkers()
        placeMapMarkerManager.addEasterEggMarker(easterEgg)
    }
}
