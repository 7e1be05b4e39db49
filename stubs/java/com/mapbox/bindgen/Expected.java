package com.mapbox.bindgen;

/**
 * Stand-in for the Mapbox bindgen Expected of the native navigator libraries, which are not served: a value or an
 * error. The in-tree binding classes only name it in the signatures of their native callbacks.
 */
public final class Expected<V, E> {
}
