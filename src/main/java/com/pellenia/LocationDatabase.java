/*
 * Stores collected points in one SQLite table, where each row's owners column is a bitmask of the
 * destinations that still have to receive that point. A caller constructs the object, calls open
 * before any query or write, and calls close when done. addLocation tags a point with its owners,
 * and countLocations and getAllLocations select the rows that share any bit with the destinations
 * asked for. releaseLocations clears those bits once the destinations have the points, and deletes
 * the rows left with no owner.
 */
package com.pellenia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

/**
 * The collected points, each with the SendDestinations flags of the destinations it still awaits
 * (its owners).
 */
public class LocationDatabase implements Closeable {
    public static final String DATABASE_NAME = "dataxy_locations.db";
    private static final String TABLE = "locations";

    /** One stored point. */
    public static class LocationRecord {
        public final long time;
        public final double latitude;
        public final double longitude;
        public final float accuracy;
        public final String provider;
        public final byte owners;

        LocationRecord(long time, double latitude, double longitude, float accuracy, String provider, byte owners) {
            this.time = time;
            this.latitude = latitude;
            this.longitude = longitude;
            this.accuracy = accuracy;
            this.provider = provider;
            this.owners = owners;
        }
    }

    /**
     * Creates the single table at version 1. _id autoincrements, so every insert adds a new row
     * even when two points are identical.
     */
    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, DATABASE_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER, latitude REAL,"
                    + " longitude REAL, accuracy REAL, provider TEXT, owners INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private final Helper helper;
    private SQLiteDatabase database;

    public LocationDatabase(Context context) {
        helper = new Helper(context.getApplicationContext());
    }

    /**
     * Must run before any other method, because all of them use database. It returns this, so
     * construction and opening can be chained.
     */
    public LocationDatabase open() {
        database = helper.getWritableDatabase();
        return this;
    }

    @Override
    public void close() {
        helper.close();
    }

    public void addLocation(Location location, byte owners) {
        ContentValues values = new ContentValues();
        values.put("time", location.getTime());
        values.put("latitude", location.getLatitude());
        values.put("longitude", location.getLongitude());
        values.put("accuracy", location.getAccuracy());
        values.put("provider", location.getProvider());
        values.put("owners", owners);
        database.insert(TABLE, null, values);
    }

    /** Points awaited by at least one of the given destinations. */
    public int countLocations(byte destinations) {
        // The bitwise test matches a row that shares any flag with the argument: owners 3 counts
        // for destinations 1, 2 or 3, but not for 4.
        try (Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM " + TABLE + " WHERE (owners & ?) != 0",
                new String[]{String.valueOf(destinations)})) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    public List<LocationRecord> getAllLocations(byte destinations) {
        List<LocationRecord> records = new ArrayList<>();
        // Rows come oldest point first, and each keeps its full owners value, so a caller can tell
        // which other destinations still await it.
        try (Cursor cursor = database.rawQuery("SELECT time, latitude, longitude, accuracy, provider, owners FROM " + TABLE
                + " WHERE (owners & ?) != 0 ORDER BY time", new String[]{String.valueOf(destinations)})) {
            while (cursor.moveToNext()) {
                // owners is read as an int and narrowed back to the byte of flags it was written
                // from.
                records.add(new LocationRecord(cursor.getLong(0), cursor.getDouble(1), cursor.getDouble(2),
                        cursor.getFloat(3), cursor.getString(4), (byte) cursor.getInt(5)));
            }
        }
        return records;
    }

    /** The given destinations no longer await any point; points awaited by none are removed. */
    public void releaseLocations(byte destinations) {
        // Clears the given bits in every row: owners 3 released for 1 becomes 2 and the row stays;
        // released again for 2 it becomes 0, and the delete below removes it.
        database.execSQL("UPDATE " + TABLE + " SET owners = owners & ~?", new Object[]{destinations});
        database.delete(TABLE, "owners = 0", null);
    }
}
