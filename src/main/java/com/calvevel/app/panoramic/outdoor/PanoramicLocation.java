/*
 * Geographic position of a panoramic; only latitude and longitude have getters.
 */
package com.calvevel.app.panoramic.outdoor;

public class PanoramicLocation {
    double lon;
    double lat;
    double alt;

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }
}
