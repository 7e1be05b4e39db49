/*
 * Plain data for a direction result; PanoramicView reads only its yaw, to turn the view.
 */
package com.calvevel.panoramic;

public class PanoramicDirection {
    public String sourceId;
    public String panoramicId;
    public String label;
    public double yaw;
    public double pitch;
    public double fieldOfView;
    public double distance;
}
