package com.calvevel.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.UUID;

/**
 * Google Play services' advertising-id service, which Robolectric has not: it answers an identifier made once per
 * install and kept in the app's shared preferences, with ad tracking not limited. src/test/resources/robolectric.properties
 * gives it to every run, the start included.
 */
@Implements(AdvertisingIdClient.class)
public class AdvertisingIdShadow {

    @Implementation
    protected static AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("play_services_advertising_id", Context.MODE_PRIVATE);
        String id = preferences.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("id", id).commit();
        }
        return new AdvertisingIdClient.Info(id, false);
    }
}
