package com.k.basemanager.Privacy;

import androidx.annotation.NonNull;

import com.google.common.base.Optional;

/**
 * The device's tracking parameters: the client id sent with each event, and the privacy manager
 * that says whether events may be sent.
 */
public class TrackingParameters {

    public final Optional<String> mClientID;
    public final PrivacyManagerV2 mPrivacyManager;

    public TrackingParameters(@NonNull Optional<String> clientID, @NonNull PrivacyManagerV2 privacyManager) {
        mClientID = clientID;
        mPrivacyManager = privacyManager;
    }

    public Optional<String> getClientID() {
        return mClientID;
    }

    public PrivacyManagerV2 getPrivacyManager() {
        return mPrivacyManager;
    }
}
