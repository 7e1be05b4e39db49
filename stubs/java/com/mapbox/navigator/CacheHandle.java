package com.mapbox.navigator;

/**
 * Stand-in for the Mapbox navigator CacheHandle of the native navigator libraries, which are not served. The in-tree binding
 * copies only name it as a type.
 */
public final class CacheHandle {
}
