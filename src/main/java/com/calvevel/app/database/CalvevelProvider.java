/*
 * Serves the full-text search-history table to other components through content URIs. URI_MATCHER
 * sorts each URI into one of three codes: the whole table, one row by rowid, or a
 * search-suggestion lookup. Each CRUD method dispatches on that code, gets the table name from
 * getTableName, works on the CalvevelDB helper created in onCreate, and notifies observers of the
 * URI. insert skips duplicates: when a row with the same labels exists, it rewrites that row
 * through update instead of adding a new one.
 */
package com.calvevel.app.database;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

/**
 * Content Provider for Calvevel database. Mainly used to provide search history and suggestion history.
 */
public final class CalvevelProvider extends ContentProvider {
    public static final String AUTHORITY = "com.calvevel.app";
    public static final String URI_PARAM_LIMIT = "limit";
    public static final int SEARCH_SUGGESTIONS = 1;
    public static final int SEARCH_SUGGESTION_ID = 2;
    public static final int SEARCH_SUGGEST_QUERY = 3;

    /**
     * Base of every item URI that insert returns, whichever code the insert URI matched.
     */
    public static final Uri SEARCH_URI = Uri.parse("content://" + AUTHORITY + "/" + CalvevelDB.TABLE_V1_5);

    public static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, CalvevelDB.TABLE_V1_5, SEARCH_SUGGESTIONS);
        // "#" matches only a numeric segment, so ".../SearchSuggestionV1_5/42" gives
        // SEARCH_SUGGESTION_ID and a non-numeric tail matches nothing.
        URI_MATCHER.addURI(AUTHORITY, CalvevelDB.TABLE_V1_5 + "/#", SEARCH_SUGGESTION_ID);

        URI_MATCHER.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY,
                SEARCH_SUGGEST_QUERY);
        // The bare suggestion path and the path with query text share one code; query returns null
        // for the bare form.
        URI_MATCHER.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY + "/*",
                SEARCH_SUGGEST_QUERY);
    }

    /**
     * Null until onCreate runs, so every other method depends on onCreate having succeeded.
     */
    public CalvevelDB database;

    /**
     * Returns null for suggestion-query URIs; insert only calls it after a labels lookup, which
     * happens only for SEARCH_SUGGESTIONS.
     */
    private Uri getBaseUri(Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case SEARCH_SUGGESTIONS:
            case SEARCH_SUGGESTION_ID:
                return SEARCH_URI;
            default:
                return null;
        }
    }

    /**
     * All three codes share one table; the null for unknown URIs is never used, because callers
     * throw first.
     */
    private String getTableName(Uri uri) {
        int match = URI_MATCHER.match(uri);
        switch (match) {
            case SEARCH_SUGGESTIONS:
            case SEARCH_SUGGESTION_ID:
            case SEARCH_SUGGEST_QUERY:
                return CalvevelDB.TABLE_V1_5;
            default:
                return null;
        }
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        Context context = getContext();
        if (context == null) return 0;
        int count;

        final int match = URI_MATCHER.match(uri);
        SQLiteDatabase db = database.getWritableDatabase();

        switch (match) {
            case SEARCH_SUGGESTIONS:
            case SEARCH_SUGGEST_QUERY:
                count = db.delete(getTableName(uri), selection, selectionArgs);
                break;
            case SEARCH_SUGGESTION_ID:
                // The rowid comes from the numeric last segment, and the caller's selection is
                // wrapped in parentheses so an OR inside it cannot widen the match; for ".../7"
                // with "type=?" the result is "rowid=7 AND (type=?)".
                selection = CalvevelDB.COLUMN_ROWID + "=" + uri.getLastPathSegment()
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
                count = db.delete(getTableName(uri), selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        context.getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case SEARCH_SUGGESTIONS:
                return "vnd.android.cursor.dir/vnd.com.calvevel.app.CalvevelDb.SearchSuggestionV1_5";
            case SEARCH_SUGGESTION_ID:
                return "vnd.android.cursor.item/vnd.com.calvevel.app.CalvevelDb.SearchSuggestionV1_5";
            case SEARCH_SUGGEST_QUERY:
                return SearchManager.SUGGEST_MIME_TYPE;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        Context context = getContext();
        if (context == null) {
            return null;
        }

        final int match = URI_MATCHER.match(uri);
        final SQLiteDatabase db = database.getWritableDatabase();

        // Throws when labels are missing, and overwrites labels_ascii and the timestamp, so any
        // timestamp the caller supplied is replaced.
        values = CalvevelProviderHelper.prepareValues(values);

        Long rowId = null;
        switch (match) {
            case SEARCH_SUGGESTIONS:
                // reuse an existing entry with the same labels
                Cursor cursor = CalvevelProviderHelper.queryByLabels(getContext(), values.getAsString(CalvevelDB.SEARCH_LABELS_COLUMN));
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    rowId = cursor.getLong(cursor.getColumnIndex(CalvevelDB.COLUMN_ROWID));
                }
                if (cursor != null) {
                    cursor.close();
                }
                break;
            case SEARCH_SUGGESTION_ID:
            case SEARCH_SUGGEST_QUERY:
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        if (rowId == null) {
            rowId = db.insert(getTableName(uri), null, values);
        } else {
            // Rewriting the existing row also stores the fresh timestamp from prepareValues, which
            // moves the entry to the top under the timestamp-descending order. The update count is
            // ignored, and the returned URI keeps the old rowid.
            update(ContentUris.withAppendedId(getBaseUri(uri), rowId), values, null, null);
        }

        // Only a failed db.insert produces -1; callers then get null and no notification is sent.
        if (rowId == -1) {
            return null;
        } else {
            context.getContentResolver().notifyChange(uri, null);
            return ContentUris.withAppendedId(SEARCH_URI, rowId);
        }
    }

    @Override
    public boolean onCreate() {
        Context context = getContext();
        if (context == null) return false;
        database = new CalvevelDB(context);
        return true;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection,
                        String selection, String[] selectionArgs, String sortOrder) {
        Context context = getContext();
        if (context == null) return null;

        final int match = URI_MATCHER.match(uri);
        final SQLiteDatabase db = database.getReadableDatabase();
        final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        // Read from a query parameter such as "?limit=10" and passed straight through as the LIMIT
        // clause.
        String limit = uri.getQueryParameter(URI_PARAM_LIMIT);

        switch (match) {
            // all search history
            case SEARCH_SUGGESTIONS:
                break;
            // specific search history
            case SEARCH_SUGGESTION_ID:
                builder.appendWhere(CalvevelDB.COLUMN_ROWID + '=' + uri.getLastPathSegment());
                break;
            // history suggestion by query
            case SEARCH_SUGGEST_QUERY:
                // A suggestion request with no typed text returns null rather than the whole
                // history.
                if (SearchManager.SUGGEST_URI_PATH_QUERY.equals(uri.getLastPathSegment())) return null;
                // The caller's projection, selection, arguments and sort order are all replaced.
                // Rowid is aliased to the _id and suggestion columns that SearchManager reads, and
                // the decoded last segment becomes an FTS prefix MATCH argument, newest first.
                projection = CalvevelProviderHelper.getSuggestProjection();
                selection = CalvevelProviderHelper.getMatchSelection();
                selectionArgs = CalvevelProviderHelper.buildMatchArgs(Uri.decode(uri.getLastPathSegment()), true);
                sortOrder = CalvevelProviderHelper.getSortOrder();
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // An empty "limit=" is treated as absent, so no LIMIT clause is applied.
        if (TextUtils.isEmpty(limit)) {
            limit = null;
        }

        builder.setTables(getTableName(uri));
        Cursor cursor = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder, limit);
        // Links the cursor to the notifyChange calls in insert, update and delete, so observers of
        // this URI see later changes.
        cursor.setNotificationUri(context.getContentResolver(), uri);
        return cursor;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values,
                      String selection, String[] selectionArgs) {
        Context context = getContext();
        if (context == null) return 0;
        int count;

        final int match = URI_MATCHER.match(uri);
        final SQLiteDatabase db = database.getWritableDatabase();

        switch (match) {
            // all search history
            case SEARCH_SUGGESTIONS:
            // Without a rowid, only the caller's selection limits which rows change; a null
            // selection updates every row.
            case SEARCH_SUGGEST_QUERY:
                break;
            // specific search history
            case SEARCH_SUGGESTION_ID:
                selection = CalvevelDB.COLUMN_ROWID + "=" + uri.getLastPathSegment()
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // update does not run prepareValues itself, so direct callers must supply labels_ascii and
        // the timestamp; only calls coming from insert already have them refreshed.
        count = db.update(getTableName(uri), values, selection, selectionArgs);

        context.getContentResolver().notifyChange(uri, null);
        return count;
    }
}
