// Stand-in for the Mapbox Navigation UI camera: tilt and zoom worked out from the route information.
package com.mapbox.navigation.ui.camera

abstract class Camera {
    abstract fun tilt(routeInformation: RouteInformation): Double
    abstract fun zoom(routeInformation: RouteInformation): Double
}
