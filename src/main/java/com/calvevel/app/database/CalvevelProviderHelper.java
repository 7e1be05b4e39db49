package com.calvevel.app.database;

import static com.calvevel.app.database.CalvevelDB.COLUMN_LABELS_ASCII;
import static com.calvevel.app.database.CalvevelDB.COLUMN_LATITUDE;
import static com.calvevel.app.database.CalvevelDB.COLUMN_LONGITUDE;
import static com.calvevel.app.database.CalvevelDB.COLUMN_TIMESTAMP;
import static com.calvevel.app.database.CalvevelDB.SEARCH_IMAGES_COLUMN;
import static com.calvevel.app.database.CalvevelDB.SEARCH_LABELS_COLUMN;
import static com.calvevel.app.database.CalvevelDB.SEARCH_TYPE_COLUMN;
import static com.calvevel.app.database.CalvevelProvider.SEARCH_URI;
import static com.calvevel.app.database.CalvevelProvider.URI_PARAM_LIMIT;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.calvevel.utils.Logger;
import com.calvevel.utils.TextFormatUtil;
import com.calvevel.webservices.resource.json.SubType;
import com.calvevel.webservices.resource.json.Suggestion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Helper class to deals with Content Provider queries and URI as well as database queries
 */
public final class CalvevelProviderHelper {

    /**
     * trimSearchHistory keeps at most this many of the newest entries.
     */
    public static final int MAX_SEARCH_ENTRIES = 500;

    /**
     * Builds the arguments of a full text search; when rubrics are excluded the rubric type
     * is added as second argument.
     */
    public static String[] buildMatchArgs(String query, boolean includeRubrics) {
        // The argument count must match the "?" placeholders. With includeRubrics there is one
        // argument for getMatchSelection(). Without it there are two, the second filling "type !=
        // ?" as built in getSearchMatchAddressAndName.
        String[] matchQueries;
        if (includeRubrics) {
            matchQueries = new String[1];
        } else {
            matchQueries = new String[2];
            matchQueries[1] = Suggestion.Type.rubric.name();
        }
        matchQueries[0] = toFtsQuery(query);
        return matchQueries;
    }


    /**
     *
     * @param context application context
     * @param type type of the search entry
     * @param labels labels of the entry, separated by new lines
     * @param images images of the entry, separated by new lines
     * @return the URI of the saved entry
     */
    @Nullable
    public static Uri addSearch(Context context, Suggestion.Type type, String labels, String images, double latitude, double longitude) {
        try {
            ContentValues values = new ContentValues();
            values.put(SEARCH_TYPE_COLUMN, type.name());
            values.put(CalvevelDB.SEARCH_LABELS_COLUMN, labels);
            values.put(SEARCH_IMAGES_COLUMN, images);
            // The provider's prepareValues replaces this timestamp anyway.
            values.put(COLUMN_TIMESTAMP, new Date().getTime());
            values.put(COLUMN_LATITUDE, latitude);
            values.put(COLUMN_LONGITUDE, longitude);

            Uri result = context.getContentResolver().insert(SEARCH_URI, values);
            // Trimming after each insert keeps the table at MAX_SEARCH_ENTRIES rows or fewer.
            trimSearchHistory(context);

            return result;

        } catch (SQLException e) {
            Logger.e("SQL Exception while adding Search entry to DB : " + e.getMessage());
            return null;
        }
    }

    /** Column names for queries on search history. */
    public static String[] getSearchColumns() {
        // cursorToSuggestions looks columns up by name, so their order here does not matter.
        return new String[] { CalvevelDB.COLUMN_ROWID, SEARCH_TYPE_COLUMN, SEARCH_LABELS_COLUMN,
                SEARCH_IMAGES_COLUMN, COLUMN_LATITUDE, COLUMN_LONGITUDE };
    }

    /**
     * The rowid is aliased twice: as _id for the suggestions adapter, and as the intent data id
     * handed back when a suggestion is chosen.
     */
    public static String[] getSuggestProjection() {
        return new String[] {
                CalvevelDB.COLUMN_ROWID + " AS " + BaseColumns._ID,
                CalvevelDB.COLUMN_ROWID + " AS " + SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID,
                CalvevelDB.SEARCH_LABELS_COLUMN + " AS " + SearchManager.SUGGEST_COLUMN_TEXT_1 };
    }

    /**
     * Returns all saved search entries (can be a suggested address, a selected address)
     * @param context application context
     * @param getRubrics whether to return rubric entries or not
     * @return list of Suggestion
     */
    public static List<Suggestion> getAllSuggestionsList(Context context, boolean getRubrics) {
        return getAllSuggestionsList(context, getRubrics, null);
    }

    public static int getSearchEntriesCount(Context context) {
        // getRubrics is true here, so every row is counted, rubrics included.
        Cursor entries = queryAllSearches(context, true, null);
        if (entries == null) return 0;
        try {
            return entries.getCount();
        } finally {
            entries.close();
        }
    }

    /**
     * Returns saved search entries matching the given query (can be a suggested address, a selected address)
     * @param context application context
     * @param getRubrics whether to return rubric entries or not
     * @return Cursor on the matching entries
     */
    public static Cursor getSearchMatchAddressAndName(Context context, String query, boolean getRubrics, Integer limit) {
        Uri uri = SEARCH_URI;
        if (limit != null) {
            uri = uri.buildUpon().appendQueryParameter(URI_PARAM_LIMIT, String.valueOf(limit)).build();
        }

        final String selection;
        if (getRubrics) {
            selection = getMatchSelection();
        } else {
            // This extra placeholder is filled by the second element of buildMatchArgs(query,
            // false).
            selection = getMatchSelection() + " AND " + SEARCH_TYPE_COLUMN + " != ?";
        }

        return context.getContentResolver().query(uri, getSearchColumns(), selection, buildMatchArgs(query, getRubrics), getSortOrder());
    }

    /**
     *  Removes all search history in DB
     */
    public static int removeAllSearch(Context context) {
        return context.getContentResolver().delete(SEARCH_URI, null, null);
    }

    /**
     * Remove a specific entry in db.
     * @param context application context
     * @param id identifier of the suggestion selected
     * @return number of deleted entry(s)
     */
    public static int removeSearchWithId(Context context, int id) {
        return context.getContentResolver().delete(SEARCH_URI, CalvevelDB.COLUMN_ROWID + "= ?", new String[] {String.valueOf(id)});
    }

    /**
     * Get all saved search entries.
     *
     * @param context application context
     * @param getRubrics whether to return rubric
     * @return a list of Suggestion
     */
    public static List<Suggestion> getAllSuggestionsList(final Context context, boolean getRubrics, Integer limit) {
        return cursorToSuggestions(queryAllSearches(context, getRubrics, limit), null);
    }

    /**
     * This always closes the given cursor. A null cursor gives an empty list.
     */
    public static List<Suggestion> cursorToSuggestions(Cursor searches, String query) {
        List<Suggestion> suggestionList = new ArrayList<>();

        if(searches == null) return suggestionList;

        while (searches.moveToNext()) {
            String label = searches.getString(searches.getColumnIndex(CalvevelDB.SEARCH_LABELS_COLUMN));
            String images = searches.getString(searches.getColumnIndex(CalvevelDB.SEARCH_IMAGES_COLUMN));

            double latitude;
            // Both coordinates start at 0, so a failure reading latitude leaves both at 0.
            double longitude = 0;
            try {
                latitude = searches.getDouble(searches.getColumnIndex(COLUMN_LATITUDE));
                longitude = searches.getDouble(searches.getColumnIndex(COLUMN_LONGITUDE));
            } catch (Exception ignored) {
                latitude = 0;
            }

            Suggestion.Type histType = null;
            try {
                histType = Suggestion.Type.valueOf(searches.getString(searches.getColumnIndex(SEARCH_TYPE_COLUMN)));
            } catch (Exception e) {
                // An unknown or null type leaves histType unset. The row is still returned.
                Logger.w(e.getMessage() != null ? e.getMessage() : "Exception in cursorSearchToSuggestion null");
            }

            // Rows with empty labels are skipped. Labels and images are stored as lines separated
            // by "\n".
            if (TextUtils.isEmpty(label)) continue;

            final List<String> labelCut = Arrays.asList(label.split("\n"));

            TextFormatUtil.addItalicToMatchedTexts(labelCut, query);
            final List<String> imagesCut = !TextUtils.isEmpty(images) ?
                    Arrays.asList(images.split("\n")) :
                    new ArrayList<String>();

            // Every entry is typed localHistory, and the stored type survives only as histType.
            Suggestion suggestion = new Suggestion(labelCut, imagesCut, Suggestion.Type.localHistory, new SubType(), latitude, longitude, null);
            if (histType != null) {
                suggestion.setHistType(histType);
            }
            suggestionList.add(suggestion);
        }
        searches.close();
        return suggestionList;
    }

    /**
     *  Returns saved search entries matching the given query (can be a suggested address, a selected address)
     */
    public static List<Suggestion> getSearchMatchAddressAndName(Context context, String query, boolean getRubrics) {
        return cursorToSuggestions(getSearchMatchAddressAndName(context, query, getRubrics, null), query);
    }

    /**
    * Query all entries for an entry with given labels.
     * Mainly to avoid having duplicate entry for the same labels.
    * @param context application context
    * @return Cursor on the matching entries, null on SQL error
    */
    @Nullable
    public static Cursor queryByLabels(Context context, String labels)  {
        Cursor searches = null;
        try {
            // This is an exact equality on labels, not an FTS MATCH, so only identical label text
            // is found.
            searches = context.getContentResolver().query(SEARCH_URI, getSearchColumns(),
                    "labels=?", new String[]{labels}, null);
        } catch (SQLiteException e) {
            Logger.e("SQL Error : " + e.getMessage());
        }

        return searches;
    }

    /**
     * Query all entries stored in db.
     * @param context application context
     * @param getRubrics whether to return rubric entries
     * @return Cursor containing all entries
     */
    public static Cursor queryAllSearches(Context context, boolean getRubrics, Integer limit) {
        Uri uri = SEARCH_URI;
        if (limit != null) {
            uri = uri.buildUpon().appendQueryParameter(URI_PARAM_LIMIT, String.valueOf(limit)).build();
        }

        String additionalSelection = null;
        String[] additionalArgs = null;

        if (!getRubrics) {
            additionalSelection = SEARCH_TYPE_COLUMN + " != ?";
            additionalArgs = new String[]{Suggestion.Type.rubric.name()};
        }

        return context.getContentResolver().query(uri, getSearchColumns(), additionalSelection,
                additionalArgs, getSortOrder());
    }

    /**
     * This mutates and returns the same instance. The ASCII copy of the labels is what normalized
     * searches run against. Resetting the timestamp on every insert or update makes the entry the
     * newest one.
     */
    public static ContentValues prepareValues(ContentValues values) {
        if (values == null || !values.containsKey(SEARCH_LABELS_COLUMN)) {
            throw new IllegalArgumentException("Bad contentValues: Missing value " + SEARCH_LABELS_COLUMN);
        }
        values.put(COLUMN_LABELS_ASCII, TextFormatUtil.normalizeToAscii(values.getAsString(SEARCH_LABELS_COLUMN)));
        values.put(COLUMN_TIMESTAMP, new Date().getTime());
        return values;
    }

    /**
     * Delete older entries to keep the database below some size.
     */
    public static void trimSearchHistory(Context context) {
        // The subquery keeps the 500 newest rowids by getSortOrder(), and everything else is
        // deleted. With 500 rows or fewer nothing is removed.
        context.getContentResolver().delete(SEARCH_URI,
                CalvevelDB.COLUMN_ROWID + " NOT IN (SELECT " + CalvevelDB.COLUMN_ROWID + " from " +
                        CalvevelDB.TABLE_V1_5 + " ORDER BY " +
                       getSortOrder() + " LIMIT " + MAX_SEARCH_ENTRIES + ')',
                null);
    }

    /**
     * Prepare given query for a querying with FTS (full text search).
     * @param text query
     * @return query
     */
    public static String toFtsQuery(String text) {
        // Null, or text that is blank after normalizing, gives an empty query string.
        if (text == null) return "";

        // Double quotes would start FTS phrase syntax, so they become spaces.
        String input = TextFormatUtil.normalizeToAscii(text).replaceAll("\"", " ").trim();
        if (TextUtils.isEmpty(input)) return "";


        // build a prefix query (appending a '*')
        final StringBuilder query = new StringBuilder();
        // Each space, hyphen, parenthesis or comma becomes '*', and a trailing '*' makes the last
        // word a prefix. For example, "rue de-la" becomes "rue*de*la*", and "a, b" becomes
        // "a**b*".
        query.append(input.replaceAll("[\\s\\-(),]", "*")).append('*');
        return query.toString();
    }

    public static String getSortOrder() {
        // Trimming uses this order too, so it decides which entries count as newest.
        return COLUMN_TIMESTAMP + " DESC";       // most recent first
    }

    public static String getMatchSelection() {
        return CalvevelDB.TABLE_V1_5 + " MATCH ?";
    }
}
