package com.calvevel.mappygps.controller.map

/**
 * What the GPS map controller tells of its camera.
 */
interface CalvevelGPSInterfaceControllerMap {
    /** [currentMode] is a Maps SDK CameraMode: TRACKING_GPS while the camera follows the user. */
    fun onCameraTrackingChanged(currentMode: Int)
}
