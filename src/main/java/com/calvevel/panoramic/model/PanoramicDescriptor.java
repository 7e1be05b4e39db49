/*
 * Top-level record for one panoramic read from JSON, ignoring unknown properties. It carries the
 * id, location, orientation, street address and the context of neighbouring panoramics, each
 * exposed through a plain getter.
 */
package com.calvevel.panoramic.model;

import com.calvevel.app.panoramic.outdoor.PanoramicLocation;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PanoramicDescriptor {
    public String id;
    public PanoramicLocation location;
    public PanoramicOrientation orientation;
    public PanoramicAddress address;
    /**
     * Source of the nearby panoramics; getReachablePanos prunes its list in place.
     */
    public PanoramicContext context;

    public PanoramicAddress getAddress() {
        return address;
    }

    public PanoramicContext getContext() {
        return context;
    }


    public String getId() {
        return id;
    }

    public PanoramicLocation getLocation() {
        return location;
    }

    public PanoramicOrientation getOrientation() {
        return orientation;
    }
}
