package com.pellenia;

/**
 * Told the device identifier once it is known.
 */
public interface DeviceIdListener {
    void onDeviceId(String deviceId);
}
