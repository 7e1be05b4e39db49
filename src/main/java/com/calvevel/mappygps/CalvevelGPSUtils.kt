/*
 * Static helpers for turn-by-turn display. One draws a maneuver icon from a banner and optional
 * trip progress, one fills a TextView with a banner's instruction, and the rest register GPS event
 * listeners. Drawing takes the type, modifier and exit number from the banner, plus step mode and
 * leg providers for a route trip only, then hands them to a shared icon helper. Listener calls all
 * go to one event manager read through a property delegate.
 */
package com.calvevel.mappygps

import android.content.res.Resources
import android.graphics.Canvas
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.core.util.Pair

import com.mapbox.api.directions.v5.models.BannerText
import com.mapbox.api.directions.v5.models.exitNumber
import com.mapbox.api.directions.v5.models.provider
import com.mapbox.navigation.ui.instruction.InstructionLoader
import com.mapbox.navigation.utils.internal.maneuver.mappy.MappyManeuverIconHelper
import com.calvevel.mappygps.controller.event.GpsEventListener
import com.calvevel.mappygps.controller.event.ICalvevelGpsEventManager
import com.calvevel.mappygps.controller.event.calvevelGpsEventManager
import com.calvevel.mappygps.viewmodel.navigation.model.TripProgress

import kotlin.properties.ReadOnlyProperty

object CalvevelGPSUtils {
    var defaultValueVoiceInstructionEnabled: Boolean = false
    var defaultValueSpeedShown: Boolean = false
    var defaultValueTrafficEnabled: Boolean = false
    var defaultValueNightModeEnabled: Boolean = false

    /**
     * The manager is read through this delegate's getValue on each access to gpsEventManager.
     */
    private val gpsEventManagerDelegate: ReadOnlyProperty<Any, ICalvevelGpsEventManager> =
        calvevelGpsEventManager()

    private val gpsEventManager by gpsEventManagerDelegate

    /**
     * Width and height default to the canvas size, and the tint defaults to a color resource; Java
     * callers get no overloads, so they must pass every argument.
     */
    @JvmStatic
    fun drawDrawableManeuver(
        resources: Resources,
        canvas: Canvas,
        width: Int = canvas.width,
        height: Int = canvas.height,
        bannerText: BannerText,
        trip: TripProgress?,
        tintColor: Int = ResourcesCompat.getColor(
            resources,
            R.color.mapbox_navigation_view_color_banner_maneuver_primary,
            null
        ),
    ) {
        // A banner with no type becomes an empty maneuver id.
        val maneuverId = bannerText.type() ?: ""
        val maneuverModifier = bannerText.modifier()
        val exitNumber = bannerText.exitNumber()
        // A trip that is null or not a Route leaves all three route-derived values null.
        val upcomingStepModifier =
            (trip as? TripProgress.Route)?.progress?.currentLegProgress?.upcomingStep?.mode()
        val currentLegProvider =
            (trip as? TripProgress.Route)?.progress?.currentLegProgress?.routeLeg?.provider()
        val upcomingLegProvider =
            (trip as? TripProgress.Route)?.progress?.upcomingRouteLeg?.provider()
        
        // The type is paired with its modifier, and the exit number is passed as the roundabout
        // angle.
        MappyManeuverIconHelper.drawDrawableManeuver(
            res = resources,
            canvas = canvas,
            width = width,
            height = height,
            maneuverId = Pair(maneuverId, maneuverModifier),
            roundaboutAngle = exitNumber,
            upcomingStepModifier = upcomingStepModifier,
            currentLegProvider = currentLegProvider,
            upcomingLegProvider = upcomingLegProvider,
            tintColor = tintColor,
        )
    }

    @JvmStatic
    fun fillLabelManeuver(textView: TextView, banner: BannerText?){
        // Loading is skipped when the banner is null or its components are null, empty or all
        // null.
        if(banner != null && banner.components()?.filterNotNull().isNullOrEmpty().not()) {
            InstructionLoader(textView, banner).loadInstruction()
        }
    }

    // Gps events management
    @JvmStatic
    fun isRegistered(listener: GpsEventListener) = gpsEventManager.isRegistered(listener)

    /**
     * Register and unregister both act on the same manager that isRegistered queries.
     */
    @JvmStatic
    fun register(listener: GpsEventListener) {
        gpsEventManager.register(listener)
    }

    @JvmStatic
    fun unregister(listener: GpsEventListener) {
        gpsEventManager.unregister(listener)
    }
}
