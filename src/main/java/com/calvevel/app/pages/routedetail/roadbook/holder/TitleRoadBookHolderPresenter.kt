package com.calvevel.app.pages.routedetail.roadbook.holder

import android.content.Context

import androidx.annotation.VisibleForTesting

import com.calvevel.app.R
import com.calvevel.app.pages.routedetail.roadbook.wrapper.TitleRoadBookWrapper
import com.calvevel.app.util.RoadBookResourceManager

import java.util.Locale

/**
 * This class is responsible of what to display into the [TitleRoadBookHolder].
 *
 * @param view The representation, onto which to display data.
 */
class TitleRoadBookHolderPresenter(private val view: TitleRoadBookHolderView) {

    /**
     * Bind the icon of the title to the view.
     */
    @VisibleForTesting
    fun bindIcon(wrapper: TitleRoadBookWrapper) {
        // A null key means no icon exists for this vehicle.
        roadBookResourceManager.getVehicleResourceKey(wrapper.section.vehicle)?.let {
            // if an icon exists for this vehicle, show it
            view.displayIcon(it)
        } ?: run {
            // if no icon has to be shown, make the view empty
            view.hideIcon()
        }
    }

    /**
     * Bind the label of the title to the view.
     */
    @VisibleForTesting
    fun bindLabel(wrapper: TitleRoadBookWrapper, context: Context) {
        val vehicleStringResourceId = roadBookResourceManager.getVehicleLabelId(wrapper.section.vehicle)
        // Resource ids are positive; an id of 0 or less means no label, which leaves an empty
        // description.
        val vehicleDescription = if (vehicleStringResourceId > 0) {
            // Upper-cased with French rules whatever the device locale.
            context.getString(vehicleStringResourceId).uppercase(Locale.FRANCE)
        } else ""
        val durationLabel = wrapper.section.durationLabel
        // Without a duration, the label is the vehicle description alone and may be empty.
        val fullString = durationLabel?.let {
            context.getString(R.string.roadbook_section_header_label, vehicleDescription, durationLabel)
        } ?: vehicleDescription
        view.displayLabel(fullString)
    }

    /**
     * Bind the icon and the label of the title to the view.
     */
    fun onBind(wrapper: TitleRoadBookWrapper, context: Context) {
        bindIcon(wrapper)
        bindLabel(wrapper, context)
    }

    companion object {
        /**
         * Shared by every presenter; tests can swap it, which affects all instances.
         */
        @VisibleForTesting
        var roadBookResourceManager: RoadBookResourceManager = RoadBookResourceManager
    }
}
