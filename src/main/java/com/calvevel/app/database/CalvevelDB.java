package com.calvevel.app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;

/**
 * Manage local database
 */
public final class CalvevelDB extends SQLiteOpenHelper {
    public static final String TAG = "CalvevelDb";
    public static final int VERSION_2 = 2;
    public static final int VERSION_3 = 3;
    public static final int VERSION_4 = 4;
    public static final int VERSION_5 = 5;
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version, so each older
     * version needs a branch there.
     */
    public static final int CURRENT_VERSION = VERSION_5;

    // Table titled search used in old versions
    @Deprecated
    public static final String LEGACY_TABLE_NAME = "search";
    public static final String TABLE_V1_2 = "SearchSuggestionV1_2";
    public static final String TABLE_V1_3 = "SearchSuggestionV1_3";

    // Those columns are defined in SQLite Virtual table FTS3 as a special column
    public static final String COLUMN_ROWID = "rowid";

    // Current table
    public static final String TABLE_V1_5 = "SearchSuggestionV1_5";
    public static final String SEARCH_TYPE_COLUMN = "type";
    public static final String SEARCH_LABELS_COLUMN = "labels";
    public static final String COLUMN_LABELS_ASCII = "labels_ascii";
    public static final String SEARCH_IMAGES_COLUMN = "images";
    public static final String COLUMN_TIMESTAMP = "timestamp";
    public static final String COLUMN_LATITUDE = "latitude";
    public static final String COLUMN_LONGITUDE = "longitude";

    /**
     * FTS3 gives every row an implicit rowid, which is the only row key here. A MATCH against the
     * table name searches all of these columns at once.
     */
    public static final String CREATE_TABLE_SQL = "CREATE VIRTUAL TABLE " + TABLE_V1_5 + " USING fts3 (" + SEARCH_TYPE_COLUMN + " text NOT NULL," + SEARCH_LABELS_COLUMN + " text NOT NULL DEFAULT ''," + COLUMN_LABELS_ASCII + " text NOT NULL," + SEARCH_IMAGES_COLUMN + " text," + COLUMN_TIMESTAMP + " integer, " + COLUMN_LATITUDE + " double DEFAULT 0.0," + COLUMN_LONGITUDE + " double DEFAULT 0.0)";

    /**
     * Constructor
     *
     * @param context application context
     */
    public CalvevelDB(@NonNull Context context) {
        super(context, "CalvevelDb.db", null, CURRENT_VERSION);
    }

    /**
     * onUpgrade calls this for stored versions below 4 other than 2. It creates the current table
     * first, copies the history rows and drops the source table last. Images are not copied, so
     * latitude and longitude fall back to their 0.0 defaults.
     */
    private void migrateFromV2(SQLiteDatabase db) {
        // create the version 1.5 table
        onCreate(db);
        // move all data from old table to new one
        String[] projections = { SEARCH_TYPE_COLUMN, SEARCH_LABELS_COLUMN, COLUMN_LABELS_ASCII, COLUMN_TIMESTAMP  }; // images are not migrated
        Cursor searchHistory = db.query(TABLE_V1_2, projections, null, null, null, null, CalvevelProviderHelper.getSortOrder());
        if (searchHistory != null) {
            if (searchHistory.moveToFirst()) {
                do {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(SEARCH_TYPE_COLUMN, searchHistory.getString(searchHistory.getColumnIndex(SEARCH_TYPE_COLUMN)));
                    contentValues.put(SEARCH_LABELS_COLUMN, searchHistory.getString(searchHistory.getColumnIndex(SEARCH_LABELS_COLUMN)));
                    contentValues.put(COLUMN_LABELS_ASCII, searchHistory.getString(searchHistory.getColumnIndex(COLUMN_LABELS_ASCII)));
                    contentValues.put(COLUMN_TIMESTAMP, searchHistory.getInt(searchHistory.getColumnIndex(COLUMN_TIMESTAMP)));
                    db.insert(TABLE_V1_5, null, contentValues);
                } while (searchHistory.moveToNext());
            }
            searchHistory.close();
        }
        // This runs only after the cursor has been read and closed, so the source rows are never
        // lost before they are copied.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_V1_2);
    }

    /**
     * onUpgrade calls this for stored version 4. It runs the same create, copy and drop steps as
     * the version 2 migration, reading from the version 1.3 table instead.
     */
    private void migrateFromV3(SQLiteDatabase db) {
        // create the version 1.5 table
        onCreate(db);
        // move all data from old table to new one
        String[] projections = { SEARCH_TYPE_COLUMN, SEARCH_LABELS_COLUMN, COLUMN_LABELS_ASCII, COLUMN_TIMESTAMP  }; // images are not migrated
        Cursor searchHistory = db.query(TABLE_V1_3, projections, null, null, null, null, CalvevelProviderHelper.getSortOrder());
        if (searchHistory != null) {
            while (searchHistory.moveToNext()) {
                ContentValues contentValues = new ContentValues();
                contentValues.put(SEARCH_TYPE_COLUMN, searchHistory.getString(searchHistory.getColumnIndex(SEARCH_TYPE_COLUMN)));
                contentValues.put(SEARCH_LABELS_COLUMN, searchHistory.getString(searchHistory.getColumnIndex(SEARCH_LABELS_COLUMN)));
                contentValues.put(COLUMN_LABELS_ASCII, searchHistory.getString(searchHistory.getColumnIndex(COLUMN_LABELS_ASCII)));
                contentValues.put(COLUMN_TIMESTAMP, searchHistory.getInt(searchHistory.getColumnIndex(COLUMN_TIMESTAMP)));
                db.insert(TABLE_V1_5, null, contentValues);
            }
            searchHistory.close();
        }
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_V1_3);
    }

    /**
     * This method is called when creating the database if it doesn't exist (first onCreate)
     *
     * @param db new database
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The upgrade paths call this as well, so it must create only the current table.
        db.execSQL(CREATE_TABLE_SQL);
    }

    /**
     * This method is used when the database to be used is older than the current one
     *
     * @param db         opened database
     * @param oldVersion old database version
     * @param newVersion new database version
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each branch brings the database straight to the current version without chaining
        // migrations. A version 2 database loses its history.
        if (oldVersion == VERSION_2) {
            // the legacy history is dropped, start fresh
            db.execSQL("DROP TABLE IF EXISTS " + LEGACY_TABLE_NAME);
            // The legacy table is gone by now, so a fresh current table is all that is left.
            onCreate(db);
        } else if (oldVersion < VERSION_4) {
            migrateFromV2(db);
        } else if (oldVersion < VERSION_5) {
            migrateFromV3(db);
        }
    }
}
