/*
 * One neighbouring panoramic in a context list, with its id, location and address plus yaw and
 * distance values, all held in public fields and read through getters.
 */
package com.calvevel.panoramic.model;

import com.calvevel.app.panoramic.outdoor.PanoramicLocation;

public class ReachablePanoramic {
    public String id;
    public PanoramicLocation location;
    public PanoramicAddress address;
    public double yaw;
    public double distance;

    public PanoramicAddress getAddress() {
        return address;
    }

    public double getDistance() {
        return distance;
    }

    public String getId() {
        return id;
    }

    public PanoramicLocation getLocation() {
        return location;
    }

    public double getYaw() {
        return yaw;
    }
}
