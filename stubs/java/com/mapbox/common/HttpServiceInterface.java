package com.mapbox.common;

/**
 * Stand-in for the Mapbox common HttpServiceInterface, the HTTP service that the native navigator libraries (not
 * served) would call. Nothing here calls it.
 */
public interface HttpServiceInterface {
}
