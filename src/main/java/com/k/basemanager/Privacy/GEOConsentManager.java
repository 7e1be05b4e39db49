package com.k.basemanager.Privacy;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.List;

/**
 * Reads the geo consents from the preferences: the SDK's own flags, which the app sets, and the
 * flags that another consent tool writes under the SPT keys (whose names can be redirected, as in
 * PrivacyManager).
 */
public class GEOConsentManager {

    public final static String TRACKING_GEODATA = "com_k_allowGeoDataTracking";
    public final static String TRACKING_GEOMEDIA = "com_k_allowGeoMediaTracking";
    private final static String SPTGEOMEDIA_KEY_KEY = "SPTConsent_GeoMedia_key";
    private final static String SPTGEODATA_KEY_KEY = "SPTConsent_GeoData_Key";

    public final Context mContext;

    public GEOConsentManager(@NonNull Context context) {
        mContext = context;
    }

    @NonNull
    public List ToObserve() {
        return Arrays.asList(TRACKING_GEODATA, TRACKING_GEOMEDIA, SPTGEODATA_KEY_KEY, SPTGEOMEDIA_KEY_KEY,
                "SPTConsent_GeoData", "SPTConsent_GeoMedia");
    }

    /**
     * True when the SDK's own flag for the purpose is set, or, with withSPT, when the SPT flag is.
     */
    public boolean isGEOPurposeAllowed(@NonNull SharedPreferences sp, GEOConsent$Purpose purpose, boolean withSPT) {
        boolean data = purpose == GEOConsent$Purpose.GEODATA;
        if (sp.getBoolean(data ? TRACKING_GEODATA : TRACKING_GEOMEDIA, false)) {
            return true;
        }
        String sptKey = data ? sp.getString(SPTGEODATA_KEY_KEY, "SPTConsent_GeoData")
                : sp.getString(SPTGEOMEDIA_KEY_KEY, "SPTConsent_GeoMedia");
        return withSPT && sp.getBoolean(sptKey, false);
    }

    public void setKGeoDataConsent(@NonNull SharedPreferences sp, boolean enabled) {
        sp.edit().putBoolean(TRACKING_GEODATA, enabled).apply();
    }

    public void setKGeoMediaConsent(@NonNull SharedPreferences sp, boolean enabled) {
        sp.edit().putBoolean(TRACKING_GEOMEDIA, enabled).apply();
    }
}
