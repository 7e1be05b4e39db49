package com.mapbox.common;

/**
 * Stand-in for the Mapbox common OfflineDataError of the native navigator libraries, which are not served. The in-tree binding
 * copies only name it as a type.
 */
public final class OfflineDataError {
}
