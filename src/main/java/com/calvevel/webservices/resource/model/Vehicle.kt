/*
 * Lists the transport modes, with NONE as an explicit no-mode value.
 */
package com.calvevel.webservices.resource.model

enum class Vehicle {
    CAR,
    PUBLIC_TRANSPORT,
    PRIVATE_BIKE,
    PUBLIC_BIKE,
    PEDESTRIAN,
    MOTOR_BIKE,
    SCOOTER,
    TRAIN,
    CAR_TC_MIX,
    NONE,
}
