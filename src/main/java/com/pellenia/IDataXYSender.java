package com.pellenia;

import android.content.Context;

import androidx.annotation.NonNull;

import okhttp3.OkHttpClient;

/**
 * Sends a log to the destinations named by SendDestinations flags.
 */
public interface IDataXYSender {

    /** Told once for each destination asked for. */
    interface Callback {
        void onSuccess(byte destination);

        void onFailure(byte destination, Exception e);
    }

    void setHttpClient(OkHttpClient httpClient);

    void send(Context context, @NonNull String log, byte destinations, @NonNull Callback callback);
}
