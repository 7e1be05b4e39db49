package com.pellenia;

import android.content.Context;

import androidx.annotation.NonNull;

import com.calvevel.event.storage.EventsManager;

import java.util.UUID;

/**
 * State of the DataXY location SDK: device identifier, destinations allowed, and the collection
 * and delivery that a configuration turns on or off.
 */
public final class DataXYManager {
    public static final DataXYManager instance = new DataXYManager();

    private DeviceIdListener deviceIdListener;

    public DeviceIdListener getDeviceIdListener() {
        return deviceIdListener;
    }

    public void setDeviceIdListener(DeviceIdListener listener) {
        deviceIdListener = listener;
    }

    /**
     * The advertising identifier when one is stored, else a random identifier made once and kept.
     * The listener hears of each new identifier.
     */
    @NonNull
    public static String getOrCreateId(Context context) {
        String id = DataXYPreferences.getAdvertisingId(context);
        if (id == null) {
            id = DataXYPreferences.getRandomAdvertisingId(context);
            if (id == null) {
                id = UUID.randomUUID().toString();
                DataXYPreferences.setRandomAdvertisingId(context, id);
            }
        }
        if (!id.equals(DataXYSender.deviceId)) {
            DataXYSender.deviceId = id;
            if (instance.deviceIdListener != null) {
                instance.deviceIdListener.onDeviceId(id);
            }
        }
        return id;
    }

    /** Applies the given settings, then starts or stops collecting and the delivery worker. */
    public static void configure(Context context, ConfigurationBase configuration) {
        DataXYPreferences.applyConfiguration(context, configuration);
        if (DataXYPreferences.isConfigured()) {
            DataXYReceiver.start(context);
            DataXYWorker.Companion.schedule(context, DataXYPreferences.getPeriodicalTime());
        } else {
            DataXYReceiver.stop(context);
            DataXYWorker.Companion.cancel(context);
        }
    }

    public static String getUrlServerTier() {
        return DataXYPreferences.getServerTierUrl();
    }

    public static String getUrlServerTier2() {
        return DataXYPreferences.getServerTier2Url();
    }

    public static boolean isServerTierEnabled() {
        return DataXYPreferences.isServerTierUsable();
    }

    public static boolean isServerTier2Enabled() {
        return DataXYPreferences.isServerTier2Usable();
    }

    public static boolean isProfilingEnabled() {
        return DataXYPreferences.isPersoEnabled();
    }

    public static boolean isStudiesLogEnabled() {
        return DataXYPreferences.isStudyEnabled();
    }

    /** The main server may receive points for profiling or for anonymous studies. */
    public static boolean isAnonymousAllowed() {
        return DataXYPreferences.isPersoEnabled() || DataXYPreferences.isStudyEnabled();
    }

    /** Whether partners may use the points (sent as cst_geo_par). */
    public static boolean isAdvertiseEnabled() {
        return DataXYPreferences.isAdvertiseEnabled();
    }

    public static void setAdvertiseEnabled(Context context, boolean enable) {
        DataXYPreferences.setAdvertiseEnabled(context, enable);
    }

    public static void setEventsEnabled(Context context, boolean enable) {
        EventsManager.INSTANCE.enable(context, enable);
    }

    public static boolean isEventsEnabled() {
        return EventsManager.INSTANCE.isEnabled();
    }
}
