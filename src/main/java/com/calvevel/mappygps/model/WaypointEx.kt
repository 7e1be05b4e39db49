package com.calvevel.mappygps.model

import com.calvevel.webservices.resource.model.dao.GPSQueryParam

/** The `waypoint_names` value: an empty departure name, then each waypoint's name, comma-joined. */
fun List<Waypoint>.toWaypointNames(): String = joinToString(",", prefix = ",") { it.name ?: "" }

/** The `route_type` value: each waypoint's route type, joined with `;` as the providers are. */
fun List<Waypoint>.toTransportType(): String = joinToString(";") { it.transportMode.routeType }

/** The query parameters as request keys and values; a parameter without a field is left out. */
fun List<GPSQueryParam>.transformToMap(): Map<String, String> =
    filter { it.field != null }.associate { it.field!! to (it.value ?: "") }
