/*
 * Stores log lines in the table defined by LogDatabaseHelper through one writable database held
 * for the object's life. Each insert is followed by a prune that keeps only the newest
 * MAX_LOG_LINES rows. release closes the database, after which no other method can be used.
 */
package com.calvevel.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Sqlite log storage.
 */
public final class SqliteLogStorage implements ILoggerStorage {

    public SQLiteDatabase database;

    public SqliteLogStorage(Context context) {
        LogDatabaseHelper databaseHelper = new LogDatabaseHelper(context);
        // Opening the database creates the table the first time, through the helper's onCreate.
        database = databaseHelper.getWritableDatabase();
    }

    private void trimOldLines() {
        database.delete(LogDatabaseHelper.TABLE_NAME, LogDatabaseHelper.PRUNE_WHERE_CLAUSE, null);
    }

    @Override
    public void release() {
        database.close();
    }

    @Override
    public void insertLogLine(@NonNull LogLine logLine) {
        final ContentValues values = LogDatabaseHelper.toContentValues(logLine);
        database.insert(LogDatabaseHelper.TABLE_NAME, null, values);
        // Pruning after every insert keeps the table at no more than MAX_LOG_LINES rows.
        trimOldLines();
    }

    @Override
    public void deleteAllLogLines() {
        try {
            // A null where clause deletes every row. Failures are logged, not thrown.
            database.delete(LogDatabaseHelper.TABLE_NAME, null, null);
        } catch (Throwable throwable) {
            Logger.e(throwable);
        }
    }

    @Override
    public List<LogLine> getAllLogLines() {
        final List<LogLine> logLineList = new ArrayList<>();
        // No ORDER BY is given, so rows arrive in whatever order SQLite returns them.
        final Cursor cursor = database.query(LogDatabaseHelper.TABLE_NAME, LogDatabaseHelper.COLUMNS,
                null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                logLineList.add(LogDatabaseHelper.fromCursor(cursor));
            }
        } catch (final Exception e) {
            // A failure stops the read, and the lines read so far are still returned.
            Logger.d(e);
        } finally {
            cursor.close();
        }
        return logLineList;
    }
}
