package com.mapbox.common;

import androidx.annotation.NonNull;

import com.mapbox.bindgen.Expected;

import java.util.List;

/**
 * Stand-in for the Mapbox common callback of the native offline service (not served) that lists the regions.
 */
public interface OfflineServiceListAvailableRegionsCallback {

  void run(@NonNull Expected<List<OfflineDataRegionMetadata>, OfflineDataError> expected);
}
