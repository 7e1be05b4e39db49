/*
 * Lists road book vehicle kinds as seven constants, including Unknown.
 */
package com.calvevel.webservices.resource.model.dao.roadbook

enum class RoadBookVehicleType {
    Car,
    Walk,
    Bike,
    Bss,
    PublicTransport,
    Scooter,
    Unknown
}
