// Stand-in for the ad4screen (Accengage) SDK (com.ad4screen.sdk.A4S), not served by the registries here; a
// marketing service is not rebuilt: its identifier is a random one kept on the device.
package com.ad4screen.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class A4S {
    public interface Callback<T> {
        void onResult(T result);

        void onError(int code, String message);
    }

    private final Context context;

    private A4S(Context context) {
        this.context = context.getApplicationContext();
    }

    public static A4S get(Context context) {
        return new A4S(context);
    }

    public void startActivity(android.app.Activity activity) {
    }

    public void stopActivity(android.app.Activity activity) {
    }

    public void getA4SId(Callback<String> callback) {
        SharedPreferences prefs = context.getSharedPreferences("com.ad4screen.sdk", Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("id", id).apply();
        }
        callback.onResult(id);
    }
}
