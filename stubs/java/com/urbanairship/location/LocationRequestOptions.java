// Stand-in for the Urban Airship SDK (com.urbanairship), not served by the registries here; a push service is not rebuilt: location request options.
package com.urbanairship.location;

import java.util.concurrent.TimeUnit;

public class LocationRequestOptions {
    public static class Builder {
        public Builder setPriority(int priority) { return this; }
        public Builder setMinDistance(float meters) { return this; }
        public Builder setMinTime(long time, TimeUnit unit) { return this; }
        public LocationRequestOptions build() { return new LocationRequestOptions(); }
    }
}
