/*
 * A nearby panoramic listed in a context, with yaw and distance.
 */
package com.calvevel.app.panoramic.outdoor;

public class ReachablePanoramic {
    String id;
    PanoramicLocation location;
    PanoramicAddress address;
    double yaw;
    double distance;
}
