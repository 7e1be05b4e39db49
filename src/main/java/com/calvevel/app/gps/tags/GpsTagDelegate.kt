/*
 * Turns GPS module events into analytics hits. Each matching branch builds a fresh StatsBuilder,
 * may add an activation flag, a settings option or a page scope, and then sends either a click
 * stat or a display stat keyed by a resource id.
 */
package com.calvevel.app.gps.tags

import com.calvevel.app.R
import com.calvevel.app.stats.StatsBuilder
import com.calvevel.app.stats.StatsPage
import com.calvevel.mappygps.controller.event.GpsEventListener
import com.calvevel.mappygps.model.event.CalvevelGpsEvent

class GpsTagDelegate : GpsEventListener {

    override fun onEvent(event: CalvevelGpsEvent) {
        // The when has no else branch, so any event type not listed here is dropped without
        // sending a stat.
        when {
            event is CalvevelGpsEvent.Click.GPSClose -> StatsBuilder().sendClickStat(R.id.gps_close)
            event is CalvevelGpsEvent.Click.GPSPoiOnRoute -> StatsBuilder().sendClickStat(R.id.poi_on_route)
            // All four settings toggles send the same click id, gps_click_settings, and differ
            // only by the option constant. The activation flag is the toggle's new state: enable
            // here, and show for Speed.
            event is CalvevelGpsEvent.Click.GPSSettingsClick.Voice -> StatsBuilder().setGPSActivation(event.enable).setOptionsGPS(StatsBuilder.GPS_SETTINGS_VOCAL).sendClickStat(R.id.gps_click_settings)
            event is CalvevelGpsEvent.Click.GPSSettingsClick.Speed -> StatsBuilder().setGPSActivation(event.show).setOptionsGPS(StatsBuilder.GPS_SETTINGS_SPEED).sendClickStat(R.id.gps_click_settings)
            event is CalvevelGpsEvent.Click.GPSSettingsClick.TrafficInfo -> StatsBuilder().setGPSActivation(event.enable).setOptionsGPS(StatsBuilder.GPS_SETTINGS_TRAFFIC).sendClickStat(R.id.gps_click_settings)
            event is CalvevelGpsEvent.Click.GPSSettingsClick.NightMode -> StatsBuilder().setGPSActivation(event.enable).setOptionsGPS(StatsBuilder.GPS_SETTINGS_NIGHT).sendClickStat(R.id.gps_click_settings)
            // A display stat is sent only when the settings panel is shown (show is true). Hiding
            // it records nothing.
            event is CalvevelGpsEvent.Click.GPSSettings -> if(event.show) StatsBuilder().sendDisplayStat(R.id.gps_settings_display)
            event is CalvevelGpsEvent.Click.AlternativeRouteRefusal -> StatsBuilder().sendClickStat(R.id.gps_faster_route_refused)
            // This is the only branch that sets a scope context, tagging the display with the GPS
            // cockpit page.
            event is CalvevelGpsEvent.Page.Display -> StatsBuilder().setScopeContext(StatsPage.GPSCockpit).sendDisplayStat(R.id.gps_display)
            event is CalvevelGpsEvent.Publisher.AlternativeRoute -> StatsBuilder().sendDisplayStat(R.id.gps_faster_route)
            event is CalvevelGpsEvent.Publisher.UnavailableRoute -> StatsBuilder().sendDisplayStat(R.id.gps_service_error)
            event is CalvevelGpsEvent.Publisher.ArrivalToDestination -> StatsBuilder().sendDisplayStat(R.id.gps_arrived_opinion)
        }
    }
}
