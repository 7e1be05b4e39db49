package com.pellenia;

import android.content.Context;

/**
 * The advertising identifier of the device, as stored in DataXYPreferences.
 */
public final class AdvertisingIdHelper {

    /** Tracking is limited when no advertising identifier may be used: a random one stands in for it. */
    public static boolean isAdTrackingLimited(Context context) {
        return DataXYPreferences.getAdvertisingId(context) == null;
    }
}
