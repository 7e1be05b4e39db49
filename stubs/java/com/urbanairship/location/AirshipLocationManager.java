// Stand-in for the Urban Airship SDK (com.urbanairship), not served by the registries here; a push service is not rebuilt: the location settings; no location is sent.
package com.urbanairship.location;

public class AirshipLocationManager {
    private static final AirshipLocationManager shared = new AirshipLocationManager();
    private boolean locationUpdatesEnabled;
    private boolean backgroundLocationAllowed;

    public static AirshipLocationManager shared() { return shared; }
    public void requestSingleLocation() { }
    public void setLocationUpdatesEnabled(boolean enabled) { locationUpdatesEnabled = enabled; }
    public boolean isLocationUpdatesEnabled() { return locationUpdatesEnabled; }
    public void setBackgroundLocationAllowed(boolean allowed) { backgroundLocationAllowed = allowed; }
    public void setLocationRequestOptions(LocationRequestOptions options) { }
}
