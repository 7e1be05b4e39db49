/*
 * A single analytics event. The constructor builds the whole JSON payload once, covering device,
 * app, consent and event fields, and later calls read it unchanged. equals and hashCode use the
 * category, label, value, beacon data, location and timestamp rounded to 3000 ms. A HashSet
 * therefore treats repeats of the same event close in time as one entry.
 */
package com.k.basemanager.Analytics;

import android.location.Location;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.k.geohash.GeoHash;
import com.k.basemanager.Config;
import com.k.basemanager.Privacy.TrackingParameters;
import com.k.basemanager.Utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class KEvent {

    public static final Integer DELTA = 3000; // events with the same category, label, value, beacon data
    // and location are treated as equal within a 3 second interval

    public String mAppToken;
    public JSONObject mDataToSend;
    public String mEventCategory;
    public Optional mEventLabel;
    public Optional mEventValue;
    public Optional mBeaconData;
    public Optional mLocation;
    /**
     * Creation time. It feeds both the "ts" field and the rounded timestamp used for equality.
     */
    public Date mTimestamp = new Date();

    public KEvent(@NonNull Config config, @NonNull TrackingParameters trackingParameters, @NonNull String category, Optional label, Optional value, Optional beaconData, Optional location) {
        mAppToken = config.getAppToken();
        mEventCategory = category;
        mEventLabel = label;
        mEventValue = value;
        mBeaconData = beaconData;
        mLocation = location;
        mDataToSend = new JSONObject();
        try {
            mDataToSend.put("tz", TimeZone.getDefault().getID());
            mDataToSend.put("lang", Utils.getLang());
            mDataToSend.put("md", Build.MODEL);
            mDataToSend.put("os", "android");
            mDataToSend.put("ov", Build.VERSION.RELEASE);
            // Wifi state is recorded as of construction, not as of posting.
            mDataToSend.put("wifi", config.getWifiState()?"enabled":"disabled");
            mDataToSend.put("ts", Utils.dateToTimestamp(mTimestamp));
            mDataToSend.put("sdkv", config.getVersion());
            mDataToSend.put("bn", config.getPackageName());
            mDataToSend.put("an", config.getAppName());
            mDataToSend.put("av", config.getAppVersion());
            mDataToSend.put("at", mAppToken);
            // Screen width and height are sent as strings, not numbers.
            mDataToSend.put("sw", Integer.toString(config.getScreenSize().x));
            mDataToSend.put("sh", Integer.toString(config.getScreenSize().y));
            mDataToSend.put("ec", mEventCategory);
            // An absent label or value gives null. org.json's put with a null value removes the
            // key, so the field is left out of the payload.
            mDataToSend.put("el", mEventLabel.orNull());
            mDataToSend.put("ev", mEventValue.orNull());
            // Guava's Optional.get throws IllegalStateException if the client id is absent, so
            // construction requires one to be present.
            mDataToSend.put("cid", trackingParameters.getClientID().get()); // Client user id
            if (mLocation.isPresent()) {
                // Only a 10-character geohash of the location is sent, not the raw latitude and
                // longitude.
                mDataToSend.put("lid", GeoHash.withPrecision(((Location)mLocation.get()).getLatitude(), ((Location)mLocation.get()).getLongitude(), 10).toHashString());
            }
            if (mBeaconData.isPresent()) {
                JSONObject beaconJson = new JSONObject();
                // Expects a map with "minor", "major" and "uuid" keys, as AnalyticsManager builds
                // it.
                beaconJson.put("minor", ((HashMap)mBeaconData.get()).get("minor"));
                beaconJson.put("major", ((HashMap)mBeaconData.get()).get("major"));
                beaconJson.put("uuid", ((HashMap)mBeaconData.get()).get("uuid"));
                mDataToSend.put("beacon", beaconJson);
            }
            if (trackingParameters.getPrivacyManager().getIABConsentString().isPresent()) {
                mDataToSend.put("iab_consent_string", trackingParameters.getPrivacyManager().getIABConsentString().get());
            }
            mDataToSend.put("geodata_consent", trackingParameters.getPrivacyManager().hasConsentGeoData());
            mDataToSend.put("geomedia_consent", trackingParameters.getPrivacyManager().hasConsentGeoMedia());
        } catch (JSONException e) {
            // Wrapping keeps the constructor free of a checked exception.
            throw new RuntimeException(e);
        }
    }

    /**
     * Rounds to the nearest multiple of 3000 ms. For example, 4400 ms gives 1.47, which rounds to
     * 1 and yields 3000, while 4600 ms gives 1.53, which rounds to 2 and yields 6000. Events 200
     * ms apart can therefore fall into different windows.
     */
    private Long getRoundedTimeStamp() {
        int div = Math.round( DELTA);
        return Math.round((double) mTimestamp.getTime() / div) * div;
    }

    @Override
    public boolean equals(Object obj) {
        // The classes must match exactly, so an instance of a subclass never equals a KEvent.
        if (obj.getClass() != KEvent.class) {
            return false;
        }
        KEvent other = (KEvent) obj;
        return other.mEventCategory.equals(this.mEventCategory) &&
                other.mEventLabel.equals(mEventLabel) &&
                other.mEventValue.equals(mEventValue) &&
                other.mBeaconData.equals(mBeaconData) &&
                other.mLocation.equals(mLocation) &&
                other.mEventCategory.equals(this.mEventCategory) &&
                other.getRoundedTimeStamp().compareTo(this.getRoundedTimeStamp()) == 0;
    }

    public JSONObject getJSON() {
        return mDataToSend;
    }

    @Override
    public int hashCode() {
        // Uses the same fields and the same rounded timestamp as equals, so equal events hash
        // alike, which HashSet requires.
        return com.google.common.base.Objects.hashCode(mEventCategory, mEventLabel, mEventValue, mBeaconData, mLocation, getRoundedTimeStamp());
    }

    @Override
    public String toString() {
        ArrayList<String> strings = new ArrayList<>();
        // An absent label or value is added as null, and TextUtils.join renders it as "null".
        strings.addAll(Arrays.asList(mEventCategory, (String)mEventLabel.orNull(), (String)mEventValue.orNull()));
        if (mBeaconData.isPresent()) {
            strings.add(((HashMap)mBeaconData.get()).toString());
        }
        if (mLocation.isPresent()) {
            strings.add(((Location)mLocation.get()).toString());
        }
        try {
            // The constructor always writes "wifi", so this lookup is not expected to throw.
            strings.add(mDataToSend.getString("wifi"));
        } catch (JSONException e) {}
        return "{"+ TextUtils.join(",", strings) +"}\n";
    }
}
