// Stand-in for the Mapbox Navigation SDK's trip session state.
package com.mapbox.navigation.core.trip.session

enum class TripSessionState { STARTED, STOPPED }
