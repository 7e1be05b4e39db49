/*
 * Models GPS screen events as a sealed tree of publisher notifications, user clicks and page
 * displays, so a when over it can be exhaustive; each subclass leaves timestamp at its default,
 * the creation time.
 */
package com.calvevel.mappygps.model.event

sealed class CalvevelGpsEvent(
    val timestamp: Long = System.currentTimeMillis()
) {

    sealed class Publisher(): CalvevelGpsEvent(){

        class  AlternativeRoute(): Publisher()

        class  UnavailableRoute(): Publisher()

        class  ArrivalToDestination(): Publisher()
    }

    sealed class Click() : CalvevelGpsEvent() {

        class GPSClose() : Click()

        class GPSPoiOnRoute() : Click()

        sealed class GPSSettingsClick() : Click() {
            /**
             * Data class equality uses only enable, not timestamp, so two Voice events with the
             * same flag compare equal.
             */
            data class Voice(val enable : Boolean): GPSSettingsClick()

            data class Speed(val show : Boolean): GPSSettingsClick()

            data class TrafficInfo(val enable : Boolean): GPSSettingsClick()

            data class NightMode(val enable : Boolean): GPSSettingsClick()
        }

        class GPSSettings(val show: Boolean) : Click()

        class AlternativeRouteRefusal() : Click()
    }

    sealed class Page(): CalvevelGpsEvent(){

        class Display() : Page()
    }
}
