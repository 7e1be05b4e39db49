/*
 * Callback that gets each new device location as it becomes known.
 */
package com.calvevel.location;

import android.location.Location;

public interface OnMyLocationChangedListener {

    void onMyLocationChanged(Location location);
}
