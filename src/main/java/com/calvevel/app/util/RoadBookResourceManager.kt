/*
 * Maps road book vehicle types and actions to label strings, resource keys and icons, and binds
 * the chosen icon into an AutoMappedImageView. setIcon first tries a mapped icon named by the
 * action, then a drawable picked by action type, then a mapped icon named by the vehicle key, and
 * stops at the first hit. Mapped icons are tinted grey, and drawables are shown untinted.
 */
package com.calvevel.app.util

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.calvevel.app.R
import com.calvevel.calvevel_common_ui.mapping.AutoMappedImageView
import com.calvevel.webservices.resource.model.dao.roadbook.RoadBookAction
import com.calvevel.webservices.resource.model.dao.roadbook.RoadBookAction.ActionType
import com.calvevel.webservices.resource.model.dao.roadbook.RoadBookVehicleType

object RoadBookResourceManager {

    /**
     * Returns 0 for null or Unknown, so callers must treat 0 as no label. Bss shares the bike
     * label.
     */
    fun getVehicleLabelId(vehicleType: RoadBookVehicleType?): Int {
        if (vehicleType == null)
            return 0

        return when(vehicleType) {
            RoadBookVehicleType.Car -> R.string.roadbook_section_header_car
            RoadBookVehicleType.Walk -> R.string.roadbook_section_header_pedestrian
            RoadBookVehicleType.Bss,
            RoadBookVehicleType.Bike -> R.string.roadbook_section_header_bike
            RoadBookVehicleType.PublicTransport -> R.string.roadbook_section_header_bus_subway
            RoadBookVehicleType.Scooter -> R.string.roadbook_section_header_scooter
            RoadBookVehicleType.Unknown -> 0
        }
    }

    /**
     * The keys name mapped images. Public transport uses "tc", and null or Unknown gives null.
     */
    fun getVehicleResourceKey(vehicleType: RoadBookVehicleType?): String? {
        if (vehicleType == null)
            return null

        return when (vehicleType) {
            RoadBookVehicleType.Car -> "car"
            RoadBookVehicleType.Walk -> "walk"
            RoadBookVehicleType.Bike -> "bike"
            RoadBookVehicleType.Bss -> "bss"
            RoadBookVehicleType.PublicTransport -> "tc"
            RoadBookVehicleType.Scooter -> "scooter"
            RoadBookVehicleType.Unknown -> null
        }
    }

    fun setIcon(context: Context, action: RoadBookAction, imageView: AutoMappedImageView) {
        val resources = context.resources
        // Passes the height dimension as layoutHeight, the width dimension as layoutWidth, and
        // WRAP_CONTENT as the height for drawable icons.
        setIcon(context, action, imageView,
                resources.getDimensionPixelSize(R.dimen.roadbook_icon_height),
                resources.getDimensionPixelSize(R.dimen.roadbook_icon_width),
                ViewGroup.LayoutParams.WRAP_CONTENT)
    }
    fun setIcon(context: Context, action: RoadBookAction, imageView: AutoMappedImageView,
                layoutHeight: Int, layoutWidth: Int, iconHeight: Int) {
        val icon = action.icon
        if (icon != null) {
            bindMappedImage(icon, imageView, layoutWidth, layoutHeight)
            return
        }

        // Drawables take iconHeight rather than layoutHeight, so with the short overload they wrap
        // their content.
        val drawableId = getActionDrawableId(context, action)
        if (drawableId != 0) {
            bindDrawable(drawableId, imageView, layoutWidth, iconHeight)
            return
        }

        val vehicleResourceKey = getVehicleResourceKey(action.vehicleType)
        // When no step matches, the view is left as it was, including its visibility.
        if (vehicleResourceKey != null) {
            bindMappedImage(vehicleResourceKey, imageView, layoutWidth, layoutHeight)
        }
    }

    private fun bindDrawable(drawableId: Int, imageView: AutoMappedImageView, imageWidth: Int, imageHeight: Int) {
        imageView.visibility = View.VISIBLE
        imageView.setImageResource(drawableId)
        imageView.layoutParams.height = imageHeight
        imageView.layoutParams.width = imageWidth
        // Removes any tint that an earlier bindMappedImage call left on the same view.
        imageView.clearTint()
    }

    private fun bindMappedImage(resourceName: String, imageView: AutoMappedImageView, imageWidth: Int, imageHeight: Int) {
        imageView.visibility = View.VISIBLE
        imageView.setImageFromMapping(AutoMappedImageView.FILE.generic, resourceName)
        imageView.layoutParams.height = imageHeight
        imageView.layoutParams.width = imageWidth
        imageView.setTintRes(R.color.cui_grey_2)
    }

    private fun getActionDrawableId(context: Context, action: RoadBookAction): Int {
        return when (action.type) {
            ActionType.START -> R.drawable.map_route_step_start
            ActionType.END -> R.drawable.gps_arrival_marker
            ActionType.WAYPOINT -> R.drawable.map_route_step_waypoint
            ActionType.TRANSPORT -> {
                // For example, line "Tramway" gives roadbook_line_tram. getIdentifier returns 0
                // when no drawable has that name, which triggers the fallback on the vehicle
                // type's string form.
                var publicTransportImageKey = "roadbook_line_" + action.publicTransportLine
                        .lowercase()
                        .replace("tramway", "tram")
                var id = context.resources.getIdentifier(publicTransportImageKey, "drawable", context.packageName)
                if (id == 0) {
                    publicTransportImageKey = "roadbook_line_" + action.vehicleType.toString().lowercase()
                    id = context.resources.getIdentifier(publicTransportImageKey, "drawable", context.packageName)
                }
                id
            }
            else -> 0
        }
    }
}
