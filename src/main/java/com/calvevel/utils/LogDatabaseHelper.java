/*
 * Defines the schema of a single SQLite table of log lines, the SQL to create and prune it, and
 * the mapping between LogLine objects and its rows. The table is created on first open through
 * onCreate. Rows are written from toContentValues and read back with fromCursor, which expects the
 * column order of COLUMNS. PRUNE_WHERE_CLAUSE keeps only the newest MAX_LOG_LINES rows by date.
 */
package com.calvevel.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Help Log database.
 */
public final class LogDatabaseHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "Calvevel.Logs";
    public static final String TABLE_NAME = "LogLine";
    public static final int DATABASE_VERSION = 1;

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_DATE = "_date";
    public static final String COLUMN_LOG_LEVEL = "log_level";
    public static final String COLUMN_TAG = "tag";
    public static final String COLUMN_MESSAGE = "message";

    public static final String LIST_SEPARATOR = ", ";

    public static final String ID_COLUMN_DEF = COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT";
    public static final String DATE_COLUMN_DEF = COLUMN_DATE + " TEXT";
    public static final String LOG_LEVEL_COLUMN_DEF = COLUMN_LOG_LEVEL + " TEXT";
    public static final String TAG_COLUMN_DEF = COLUMN_TAG + " TEXT";
    public static final String MESSAGE_COLUMN_DEF = COLUMN_MESSAGE + " TEXT";

    /**
     * Cursor positions follow the order of COLUMNS, where position 0 is _id, so these stay valid
     * only while a query projects COLUMNS unchanged.
     */
    public static final int DATE_INDEX = 1;
    public static final int LOG_LEVEL_INDEX = 2;
    public static final int TAG_INDEX = 3;
    public static final int MESSAGE_INDEX = 4;

    public static final String CREATE_TABLE_SQL = "create table " + TABLE_NAME + "(" +
            ID_COLUMN_DEF + LIST_SEPARATOR +
            DATE_COLUMN_DEF + LIST_SEPARATOR +
            LOG_LEVEL_COLUMN_DEF + LIST_SEPARATOR +
            TAG_COLUMN_DEF + LIST_SEPARATOR +
            MESSAGE_COLUMN_DEF + ");";
    public static final String CLEAR_TABLE_SQL = "delete from " + TABLE_NAME + ";";

    /**
     * Fixed once at class load from BuildUtil.isDebugging(): 30 rows when it returns true, 100
     * otherwise.
     */
    public static final int MAX_LOG_LINES = BuildUtil.isDebugging() ? 30 : 100;

    public static final String[] COLUMNS = new String[]{COLUMN_ID, COLUMN_DATE, COLUMN_LOG_LEVEL, COLUMN_TAG, COLUMN_MESSAGE};

    /**
     * Matches every row whose _id is outside the newest MAX_LOG_LINES by _date. The dates are
     * TEXT, so "newest" means greatest in text order.
     */
    public static final String PRUNE_WHERE_CLAUSE =
            COLUMN_ID + " NOT IN (SELECT " + COLUMN_ID + " from " + TABLE_NAME + " ORDER BY " + COLUMN_DATE + " DESC LIMIT " + MAX_LOG_LINES + ")";

    public LogDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Creates a {@link ContentValues} instance with defined params
     *
     * @param logLine the log line you want to put into the {@link ContentValues} instance
     * @return the {@link ContentValues} containing the defined log line
     */
    public static ContentValues toContentValues(LogLine logLine) {
        // _id is left out so that SQLite assigns it through AUTOINCREMENT.
        final ContentValues values = new ContentValues();
        values.put(COLUMN_DATE, logLine.getDate());
        values.put(COLUMN_LOG_LEVEL, logLine.getLogLevel().getValue());
        values.put(COLUMN_TAG, logLine.getTag());
        values.put(COLUMN_MESSAGE, logLine.getMessage());
        return values;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_SQL);
    }

    /**
     * The cursor must already sit on a row. The LogLine constructor takes level, tag, message,
     * date, which is not the column order.
     */
    public static LogLine fromCursor(Cursor cursor) {
        final String logDate = cursor.getString(DATE_INDEX);
        final String logLevel = cursor.getString(LOG_LEVEL_INDEX);
        final String logTag = cursor.getString(TAG_INDEX);
        final String logMessage = cursor.getString(MESSAGE_INDEX);
        return new LogLine(logLevel, logTag, logMessage, logDate);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
