/*
 * Describes how a route is travelled, as a provider name, a route type and a flag for whether
 * alternative routes are wanted, and carries these three values across Android parcels. The
 * companion's factories fill in a default route type and alternatives flag for each mode. The from
 * function maps a provider string onto those factories.
 */
package com.calvevel.mappygps.model

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

data class TransportMode (
    val provider: String,
    val routeType: String,
    val alternatives: Boolean
): Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TransportMode> =
            object : Parcelable.Creator<TransportMode> {
                override fun createFromParcel(parcel: Parcel): TransportMode {
                    return TransportMode(parcel)
                }

                override fun newArray(size: Int): Array<TransportMode?> {
                    return arrayOfNulls(size)
                }
            }

        /**
         * Car and motorbike are the only factories that set alternatives to true. Bike, kick
         * scooter and walk all set it to false.
         */
        fun car(routeType: String = RouteType.FASTEST): TransportMode {
            return TransportMode(Provider.CAR, routeType, true)
        }

        fun motorbike(routeType: String = RouteType.MOTORBIKE_SIMPLEST): TransportMode {
            return TransportMode(Provider.MOTORBIKE, routeType, true)
        }

        fun bike(routeType: String = RouteType.SHORTEST): TransportMode {
            return TransportMode(Provider.BIKE, routeType, false)
        }

        fun kickScooter(routeType: String = RouteType.SHORTEST): TransportMode {
            return TransportMode(Provider.KICK_SCOOTER, routeType, false)
        }

        fun walk(routeType: String = RouteType.NONE): TransportMode {
            return TransportMode(Provider.WALK, routeType, false)
        }

        /**
         * A string that matches no known provider still yields a mode carrying that string, with
         * RouteType.SHORTEST and no alternatives, so this function never throws on unknown input.
         */
        fun from(transportMode: String): TransportMode {
            return when (transportMode) {
                Provider.CAR -> car()
                Provider.MOTORBIKE -> motorbike()
                Provider.BIKE -> bike()
                Provider.KICK_SCOOTER -> kickScooter()
                Provider.WALK -> walk()
                else -> TransportMode(transportMode, RouteType.SHORTEST, false)
            }

        }
    }

    /**
     * Reads the fields in the same order writeToParcel writes them: provider, route type, then the
     * alternatives byte. A null string throws IllegalStateException, and any non-zero byte reads
     * as true.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()
            ?: throw IllegalStateException("Provider missing parcel field transportMode"),
        parcel.readString() ?: throw IllegalStateException("Provider missing parcel field routeType"),
        parcel.readByte() != 0.toByte()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(provider)
        parcel.writeString(routeType)
        // Stored as a single byte, 1 or 0, because the parcel constructor decodes it by comparing
        // it with zero.
        parcel.writeByte(if (alternatives) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

}
