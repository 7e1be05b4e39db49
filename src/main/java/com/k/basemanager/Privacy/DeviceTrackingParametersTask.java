package com.k.basemanager.Privacy;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.google.common.base.Optional;
import com.k.basemanager.Logger;
import com.k.basemanager.SdkParameter.ParametersInterface;

import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * Reads the device's tracking parameters off the main thread. The client id is made once, at
 * random, and kept in the SDK's preferences.
 */
public class DeviceTrackingParametersTask implements Callable<TrackingParameters> {

    public static final String CLIENT_ID = "com_k_client_id";

    public final Context mContext;
    public final Logger mLogger;
    public final PrivacyManagerV2 mPrivacyManager;

    public DeviceTrackingParametersTask(@NonNull Context context, @NonNull Logger logger, @NonNull PrivacyManagerV2 privacyManager) {
        mContext = context;
        mLogger = logger;
        mPrivacyManager = privacyManager;
    }

    @Override
    public TrackingParameters call() {
        SharedPreferences prefs = mContext.getSharedPreferences(ParametersInterface.SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
        String clientId = prefs.getString(CLIENT_ID, null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString();
            prefs.edit().putString(CLIENT_ID, clientId).apply();
        }
        mLogger.d("Client id: " + clientId);
        return new TrackingParameters(Optional.of(clientId), mPrivacyManager);
    }
}
