/*
 * Holds the settings for a GPS navigation session: route signature, waypoints, server environment,
 * debug flag and the query parameters sent with route requests. Builder is the usual entry point.
 * Its constructor path either normalizes the supplied query params or derives qid, waypoint names
 * and route type from the waypoints. Because the object is Parcelable, writeToParcel and the
 * Parcel constructor must use the same field order. copy skips that normalization and takes the
 * query params as given.
 */
package com.calvevel.mappygps.model

import android.os.Parcel
import android.os.Parcelable
import com.mapbox.mapboxsdk.geometry.LatLng
import com.calvevel.mappygps.utils.extensions.coordinates
import com.calvevel.mappygps.utils.extensions.transportModes
import com.calvevel.webservices.resource.model.dao.GPSQueryParam
import com.calvevel.webservices.resource.utils.json.route.GPSRouteData
import java.util.UUID

class CalvevelGPSOptions internal constructor(val routeSignature: String,
										   val waypoints: List<Waypoint>,
										   val environment: CalvevelEnvironment,
										   val debugTools: Boolean) : Parcelable {

	var queryParamList: List<GPSQueryParam> = emptyList()
		private set

	private constructor(builder: Builder) : this(builder.routeSignature, ArrayList(builder.waypoints), builder.environment, builder.debugTools) {
		queryParamList = builder.queryParams?.map {
			if (it.field == WAYPOINT_NAMES_PARAM) {
				// The waypoint names must hold one entry more than the waypoints (the departure)
				if (it.value?.split(",")?.size != waypoints.size + 1) {
					// Prefixing a comma adds an empty departure name. With two waypoints, "A,B"
					// splits into 2 parts instead of 3, so it becomes ",A,B".
					GPSQueryParam(it.field, ",${it.value}")
				} else {
					it
				}
			} else {
				it
			}
		} ?: arrayListOf(
				GPSQueryParam(QID_PARAM, routeSignature),
				GPSQueryParam(WAYPOINT_NAMES_PARAM, waypoints.toWaypointNames()),
				GPSQueryParam(ROUTE_TYPE_PARAM, waypoints.toTransportType())
		)
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them. The query param list comes
	 * last and replaces the empty list left by the primary constructor.
	 */
	constructor(parcel: Parcel) : this(
			routeSignature = parcel.readString()!!,
			waypoints = parcel.createTypedArrayList(Waypoint)!!.toList(),
			environment = CalvevelEnvironment.values()[parcel.readInt()],
			debugTools = parcel.readInt() == 1) {
		queryParamList = ArrayList<GPSQueryParam>().also { parcel.readTypedList(it, GPSQueryParam.CREATOR) }
	}

	fun copy(
            routeSignature: String = this.routeSignature,
            waypoints: List<Waypoint> = this.waypoints,
            environment: CalvevelEnvironment = this.environment,
            debugTools: Boolean = this.debugTools,
			queryParams: List<GPSQueryParam> = this.queryParamList) : CalvevelGPSOptions {
		// Goes through the primary constructor, so the given waypoint names are not re-prefixed or
		// derived.
		return CalvevelGPSOptions(
                routeSignature = routeSignature,
                waypoints = waypoints,
                environment = environment,
                debugTools = debugTools).apply {
            this.queryParamList = queryParams
        }
    }

	override fun describeContents() = 0

	fun queryParams(): Map<String, String> {
		return queryParamList.transformToMap()
	}

	override fun toString(): String {
		return "${CalvevelGPSOptions::class.java.simpleName}@${System.identityHashCode(this)} : {" +
				"routeSignature: $routeSignature," +
				"waypoints: $waypoints," +
				"environment: $environment," +
				"debugTools: $debugTools," +
				"}"
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(routeSignature)
		parcel.writeTypedList(waypoints)
        // The environment is stored as its ordinal, so reading it back depends on
        // CalvevelEnvironment keeping the same constant order.
        parcel.writeInt(environment.ordinal)
        parcel.writeInt(if (debugTools) 1 else 0)
		parcel.writeTypedList(queryParamList)
	}

	@Suppress("unused")
	class Builder(val waypoints: List<Waypoint>,
				  val routeSignature: String = UUID.randomUUID().toString()) {

		/**
		 * Defaults to PROD. If queryParams stays null, build derives the params from the
		 * waypoints.
		 */
		var environment: CalvevelEnvironment = CalvevelEnvironment.PROD
			private set

		var debugTools: Boolean = false
			private set

		var queryParams: List<GPSQueryParam>? = null
			private set

		@Suppress("MemberVisibilityCanBePrivate")
		constructor(gpsRouteData: GPSRouteData, arrival: LatLng) : this(createWaypoints(gpsRouteData, arrival)) {
			// Keeps the route data's params, so build normalizes them instead of deriving new
			// ones.
			queryParams = gpsRouteData.queryParams
		}

		companion object {
			private fun createWaypoints(gpsRouteData: GPSRouteData, arrival: LatLng): List<Waypoint> {
				val coordinates = gpsRouteData.coordinates
				val transport = gpsRouteData.transportModes
				// Pairs coordinate i with transport mode i when the counts agree, so three of each
				// gives three waypoints. Otherwise it falls back to a single waypoint at arrival
				// that uses the first mode, or car when there are no modes.
				return if (coordinates.size == transport.size) {
					transport.mapIndexed { i, transportMode -> Waypoint(coordinates[i], transportMode, "") }
				} else {
					listOf(Waypoint(arrival, transport.firstOrNull() ?: TransportMode.car(), ""))
				}
			}
		}

		fun environment(environment: CalvevelEnvironment) = apply { this.environment = environment }

		fun enableDebugTools(enable: Boolean) = apply { this.debugTools = enable }

		fun build() = CalvevelGPSOptions(this)

	}

	companion object {

		const val QID_PARAM = "qid"
		const val WAYPOINT_NAMES_PARAM = "waypoint_names"
		const val ROUTE_TYPE_PARAM = "route_type"

		@JvmField
		val CREATOR = object : Parcelable.Creator<CalvevelGPSOptions> {

			override fun createFromParcel(parcel: Parcel) = CalvevelGPSOptions(parcel)

			override fun newArray(size: Int) = arrayOfNulls<CalvevelGPSOptions?>(size)

		}

	}

}
