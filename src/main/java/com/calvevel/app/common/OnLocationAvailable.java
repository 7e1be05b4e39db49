package com.calvevel.app.common;

/**
 * Notified when the location becomes available or unavailable
 */
public interface OnLocationAvailable
{
    /**
     * Notify when a location is available
     */
    void onLocationAvailable();

    /**
     * Notify when a location is unavailable
     */
    void onLocationUnavailable();
}
