/*
 * Data holder for one panoramic: id, address, location and surroundings.
 */
package com.calvevel.app.panoramic.outdoor;

public class Panoramic {
    String id;
    PanoramicAddress address;
    PanoramicLocation location;
    PanoramicContext context;
}
