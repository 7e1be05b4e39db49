/*
 * Orientation angles of a panoramic as yaw, roll and pitch.
 */
package com.calvevel.app.panoramic.outdoor;

public class PanoramicOrientation {
    double yaw;
    double roll;
    double pitch;
}
