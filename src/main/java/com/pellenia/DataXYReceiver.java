package com.pellenia;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import androidx.annotation.NonNull;

import com.calvevel.event.storage.EventsManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives the location updates, stores each point for the destinations allowed at that time,
 * and stores and sends a batch once enough points are waiting.
 */
public class DataXYReceiver extends BroadcastReceiver {
    public static final String ACTION_LOCATION = "com.pellenia.action.LOCATION";

    @Override
    public void onReceive(Context context, Intent intent) {
        Location location = intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED);
        if (location != null) {
            Context app = context.getApplicationContext();
            PendingResult result = goAsync();
            new Thread(() -> {
                try {
                    onLocation(app, location);
                } finally {
                    result.finish();
                }
            }).start();
        }
    }

    /** Blocks on the database and the network: not for the main thread. */
    public static void onLocation(Context context, Location location) {
        byte sendFlags = SendDestinations.getSendFlags();
        if (sendFlags == SendDestinations.NONE) {
            return;
        }
        List<FileStorage.FileEntry> entries = null;
        try (LocationDatabase database = new LocationDatabase(context).open()) {
            database.addLocation(location, sendFlags);
            int numberOfPoints = database.countLocations(sendFlags);
            if (numberOfPoints >= DataXYPreferences.getReceiverMinPoints()) {
                entries = saveBatchForSending(context, database, numberOfPoints, sendFlags);
            }
        }
        if (entries != null) {
            for (FileStorage.FileEntry entry : entries) {
                sendPendingData(context, entry);
            }
        }
    }

    /**
     * Stores the waiting points as one batch and releases them; returns every batch waiting for
     * delivery, earlier ones that failed included.
     */
    public static List<FileStorage.FileEntry> saveBatchForSending(Context context, LocationDatabase database, int numberOfPoints, byte sendFlags) {
        List<LocationDatabase.LocationRecord> records = database.getAllLocations(sendFlags);
        if (!records.isEmpty()) {
            byte destinations = SendDestinations.NONE;
            JSONArray locations = new JSONArray();
            try {
                for (LocationDatabase.LocationRecord record : records) {
                    destinations |= (byte) (record.owners & sendFlags);
                    locations.put(new JSONObject().put("timestamp", record.time).put("latitude", record.latitude)
                            .put("longitude", record.longitude).put("accuracy", record.accuracy).put("provider", record.provider));
                }
                FileStorage.save(context, new JSONObject().put("locations", locations).toString(), destinations);
                database.releaseLocations(sendFlags);
                EventsManager.INSTANCE.log(context, DataXY.LOG_TAG, numberOfPoints + " points stored for sending");
            } catch (JSONException | IOException e) {
                EventsManager.INSTANCE.log(context, DataXY.LOG_TAG, "batch not stored: " + e);
                return new ArrayList<>();
            }
        }
        return FileStorage.list(context);
    }

    /** Sends one batch; it is kept for the destinations that failed. */
    public static void sendPendingData(Context context, @NonNull FileStorage.FileEntry entry) {
        final byte[] remaining = {entry.destinations};
        try {
            DataXYSender.sendWithLocationStatus(context, FileStorage.read(entry), entry.destinations, new IDataXYSender.Callback() {
                @Override
                public void onSuccess(byte destination) {
                    remaining[0] &= (byte) ~destination;
                }

                @Override
                public void onFailure(byte destination, Exception e) {
                    EventsManager.INSTANCE.log(context, DataXY.LOG_TAG, "sending failed: " + e);
                }
            });
        } catch (IOException e) {
            EventsManager.INSTANCE.log(context, DataXY.LOG_TAG, "batch not read: " + e);
            return;
        }
        FileStorage.update(entry, remaining[0]);
        if (remaining[0] == SendDestinations.NONE) {
            DataXYPreferences.setLastDeliveryTime(context, System.currentTimeMillis());
        }
    }

    private static PendingIntent locationIntent(Context context) {
        Intent intent = new Intent(context, DataXYReceiver.class).setAction(ACTION_LOCATION);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /** Asks an enabled provider, GPS first, for updates at the receiver's interval, when a location permission is held. */
    @SuppressLint("MissingPermission")
    public static void start(Context context) {
        if (!PermissionChecker.hasFineLocationPermission(context) && !PermissionChecker.hasCoarseLocationPermission(context)) {
            return;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(true);
        if (!providers.isEmpty()) {
            String provider = providers.contains(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER : providers.get(0);
            locationManager.requestLocationUpdates(provider, DataXYPreferences.getReceiverMinInterval(), 0f, locationIntent(context));
        }
    }

    public static void stop(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        locationManager.removeUpdates(locationIntent(context));
    }
}
