/*
 * Holds the roll, yaw and pitch of a panoramic; only yaw has a getter.
 */
package com.calvevel.panoramic.model;

public class PanoramicOrientation {
    public double roll;
    public double yaw;
    public double pitch;

    public double getYaw() {
        return yaw;
    }
}
