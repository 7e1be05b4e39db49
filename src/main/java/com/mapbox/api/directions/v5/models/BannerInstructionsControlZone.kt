// Part of the Mapbox Navigation SDK stand-in, beside the in-tree ControlZoneBannerText it builds (kept out of
// stubs/ so that the stand-in does not hang on a project file): the control zone a banner announces, read from
// the banner JSON's extra "controlZone" object.
package com.mapbox.api.directions.v5.models

fun BannerInstructions.controlZone(): ControlZoneBannerText? = DirectionsModelsExtras.field(this, "controlZone")?.asJsonObject?.let { zone ->
    ControlZoneBannerText.builder().apply {
        controlZoneType(zone.get("controlZoneType")?.asString)
        distanceUntilEndOfControlZone(zone.get("distanceUntilEndOfControlZone")?.asInt ?: 0)
        totalDistanceRemainingStartControlZone(zone.get("totalDistanceRemainingStartControlZone")?.asDouble)
        text(zone.get("text")?.asString)
    }.build()
}
