/*
 * Stores the categories menu in a local SQLite table and answers the menu's queries against it. An
 * instance must be opened with open(), which puts a writable database into the shared database
 * field that the query and update methods use; close() releases it through the helper.
 * importCategories merges a JSON array into the table inside one transaction, stamps each row with
 * that import's date-time and then deletes rows carrying any other stamp, while newly inserted
 * default categories get their default values re-applied. Favorites, use history and lookups are
 * row updates or raw queries whose SQL and values come from CategoriesMenuOpenHelper, and dates
 * are written as text through the static formatters.
 */
package com.calvevel.app.pages.categoriesmenu;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A local database that save the categories menu items.
 */
public final class CategoriesMenuDataBase
        implements CategoriesMenuOpenHelper.UpgradeListener {

    public final CategoriesMenuOpenHelper dbHelper;
    /**
     * Maps each DefaultCategory's localized label, resolved once in the constructor, to the
     * category. Import looks JSON labels up here, so a label matches only if it equals the
     * localized text exactly; if two categories resolve to the same text, the later one in
     * values() order wins.
     */
    public final Map<String, DefaultCategory> categoriesByLabel;
    public Context context;
    /**
     * Null until open() is called.
     */
    public SQLiteDatabase database;

    public CategoriesMenuDataBase(Context context) {
        this.context = context;
        dbHelper = new CategoriesMenuOpenHelper(context, this);
        categoriesByLabel = new HashMap<>();
        for (DefaultCategory category : DefaultCategory.values()) {
            categoriesByLabel.put(context.getString(category.getLabel()), category);
        }
    }

    /**
     * Writes the category's default values onto the row whose label equals its localized text; if
     * no row matches, the table is unchanged, and a constraint conflict is ignored rather than
     * thrown.
     */
    private void updateCategory(SQLiteDatabase db, DefaultCategory category) {
        db.updateWithOnConflict(
                CategoriesMenuOpenHelper.TABLE_NAME,
                CategoriesMenuOpenHelper.createDefaultDateValues(category),
                CategoriesMenuOpenHelper.LABEL_WHERE,
                new String[]{context.getString(category.getLabel())},
                SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Writes the historicValues built from str onto the single row selected by the row id that the
     * helper derives from the item.
     */
    private void updateItemUseTime(CategoriesMenuItem item, String str) {
        database.updateWithOnConflict(CategoriesMenuOpenHelper.TABLE_NAME,
                CategoriesMenuOpenHelper.historicValues(str),
                CategoriesMenuOpenHelper.ROW_ID_UPDATE_WHERE,
                new String[]{CategoriesMenuOpenHelper.getItemRowId(item)},
                SQLiteDatabase.CONFLICT_ABORT);
    }

    /**
     * Current local time as text at one-second resolution, in the formatCalendar shape; import
     * stamps, use times and the queries that take a date-time all use this shape.
     */
    @NonNull
    public static String currentDateTime() {
        return formatCalendar(Calendar.getInstance());
    }

    /**
     * All three formatters use Locale.US, so digits and separators don't depend on the device
     * locale, and each formats in the default time zone.
     */
    public static final SimpleDateFormat dateFormat =
            new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    public static final SimpleDateFormat timeFormat =
            new SimpleDateFormat("HH:mm:ss", Locale.US);
    /**
     * Used for favorite dates: it has milliseconds and a numeric zone offset such as +0100, unlike
     * the literal 'Z' that formatCalendar appends.
     */
    public static final SimpleDateFormat dateTimeFormatWithMs =
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);

    /**
     * Parse the provided date String following the format : YYYY-MM-DDTHH:MM:SS.SSSZ
     *
     * @param dateStr String representing the date
     * @return a Date object the provided String, or null if it can't be parsed
     */
    @Nullable
    public static Date parseDateFormatWithMS(String dateStr) {
        // Null and empty input return null without a parse; text that doesn't fit the pattern also
        // yields null through the caught ParseException.
        if (dateStr == null || dateStr.isEmpty()) {
            return null;
        }
        try {
            return dateTimeFormatWithMs.parse(dateStr);
        } catch (ParseException ignore) {
        }
        return null;
    }

    /**
     * Formats epoch milliseconds with the millisecond and zone-offset pattern;
     * markCategoriesMenuAsFavorite feeds it the current time.
     */
    public static String toDateFormatWithMS(long date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        return dateTimeFormatWithMs.format(calendar.getTime());
    }

    /**
     * Import categories in the arrays to this database.
     */
    public void importCategories(@NonNull String categories) throws JSONException {
        // Parsing happens before the transaction starts, so malformed JSON throws JSONException
        // without touching the table. The stamp below is computed once, so every row written by
        // one import carries the same text.
        JSONArray array = new JSONArray(categories);
        // delete every row which time isn't current import time
        String currentTime = currentDateTime();
        SQLiteDatabase db = database;
        // Inserts, updates and the final delete all run in this one transaction; if a step throws
        // before setTransactionSuccessful, endTransaction rolls every change back, the delete
        // included.
        db.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            int len = array.length();
            for (int index = 0; index < len; index++) {
                // optJSONObject returns null for an element that isn't a JSON object.
                JSONObject obj = array.optJSONObject(index);
                CategoriesMenuOpenHelper.putCategoryValues(cv, obj, index, currentTime);
                // With CONFLICT_IGNORE, an insert that collides with an existing row returns -1,
                // so that row is updated instead, found by the row id read back from the filled
                // values; a fresh insert falls to the else branch.
                if (((int) db.insertWithOnConflict(CategoriesMenuOpenHelper.TABLE_NAME, null, cv,
                        SQLiteDatabase.CONFLICT_IGNORE)) == -1) {
                    db.update(CategoriesMenuOpenHelper.TABLE_NAME, cv,
                            CategoriesMenuOpenHelper.ROW_ID_UPDATE_WHERE,
                            new String[]{CategoriesMenuOpenHelper.getRowIdString(cv)});
                } else {
                    // Only newly inserted rows whose label matches a localized default category
                    // get the defaults re-applied; rows that already existed keep what the update
                    // wrote.
                    String label = CategoriesMenuItem.parseLabel(obj);
                    DefaultCategory category = categoriesByLabel.get(label);
                    if (category != null) {
                        updateCategory(db, category);
                    }
                }
            }
            db.setTransactionSuccessful();
        } finally {
            // Because it sits in the finally block, this delete also executes on the failure path,
            // but there it is rolled back together with everything else.
            db.delete(CategoriesMenuOpenHelper.TABLE_NAME, CategoriesMenuOpenHelper.TIME_NOT_EQUAL_WHERE, CategoriesMenuOpenHelper.toSelectionArgs(currentTime));
            db.endTransaction();
        }
    }

    /**
     * The where clause is null, so favoriteDateValues(null) is written to every row;
     * unMarkFavoriteCategoriesMenu writes the same values to one row.
     */
    public void clearFavorites() {
        database.updateWithOnConflict(CategoriesMenuOpenHelper.TABLE_NAME,
                CategoriesMenuOpenHelper.favoriteDateValues(null),
                null,
                null,
                SQLiteDatabase.CONFLICT_ABORT);
    }

    /**
     * Same shape as clearFavorites, applying historicValues(null) to all rows.
     */
    public void clearHistory() {
        database.updateWithOnConflict(CategoriesMenuOpenHelper.TABLE_NAME,
                CategoriesMenuOpenHelper.historicValues(null),
                null,
                null,
                SQLiteDatabase.CONFLICT_ABORT);
    }

    public void close() {
        dbHelper.close();
    }

    @VisibleForTesting
    @NonNull
    public CategoriesMenuOpenHelper getDbHelper() {
        return dbHelper;
    }

    @VisibleForTesting
    public List<CategoriesMenuItem> getFavoriteCategoriesMenuItems() {
        // Drains the favorites cursor into a list; an empty cursor fails moveToFirst and yields an
        // empty list.
        final List<CategoriesMenuItem> items = new ArrayList<>();
        Cursor cursor = getOnlyFavoriteCategoriesMenuCursor();
        if (cursor.moveToFirst()) {
            do {
                items.add(CategoriesMenuOpenHelper.newItemFromCursor(cursor));
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        return items;
    }

    /**
     * Will return a cursor with the filtered items.
     *
     * @param word word to filter
     * @see Cursor
     */
    @NonNull
    public Cursor getCategoriesMenuCursor(@Nullable String word) {
        return getCategoriesMenuCursor(word, null);
    }

    @NonNull
    public Cursor getCategoriesMenuCursorIgnoringFavoriteOrder(@Nullable String word,
                                                               @Nullable Integer maxSize) {
        // Builds the query text from the current date-time, the optional filter word and the
        // optional row limit, then runs it without bind arguments; the caller owns the returned
        // cursor and must close it.
        String qry = CategoriesMenuOpenHelper
                .buildHistoricSearchQuery(currentDateTime(), word, maxSize);
        return database.rawQuery(qry, null);
    }

    @Nullable
    public CategoriesMenuItem getCategoriesMenuItem(@NonNull String categoriesMenuId) {
        // Returns the first matching row or null; the finally block closes the cursor on both
        // paths, the early return included.
        Cursor cursor = null;
        String qry = CategoriesMenuOpenHelper.buildFindByIdQuery(currentDateTime(),
                categoriesMenuId);
        try {
            cursor = database.rawQuery(qry, null);
            if (cursor.moveToFirst()) {
                return CategoriesMenuOpenHelper.newItemFromCursor(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    @Nullable
    public CategoriesMenuItem getCategoriesMenuItemMatching(@NonNull String label) {
        // Same pattern as getCategoriesMenuItem, but the query selects by label.
        Cursor cursor = null;
        String qry = CategoriesMenuOpenHelper.buildFindByLabelQuery(currentDateTime(), label);
        try {
            cursor = database.rawQuery(qry, null);
            if (cursor.moveToFirst()) {
                return CategoriesMenuOpenHelper.newItemFromCursor(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    @NonNull
    public Cursor getOnlyFavoriteCategoriesMenuCursor() {
        String qry = CategoriesMenuOpenHelper.getFavoritesQuery();
        return database.rawQuery(qry, null);
    }

    public boolean hasHistory() {
        Cursor cursor = database.rawQuery(
                CategoriesMenuOpenHelper.buildHistoricCountQuery(),
                null);
        // Reads the single count column; an empty result counts as zero, which gives false.
        int historySize = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        cursor.close();
        return historySize > 0;
    }

    @VisibleForTesting
    public boolean hasNewItem() {
        String currentDateTime = currentDateTime();
        // The count query is built with the current date-time and no filter word; the result is
        // true only when that count is above zero.
        Cursor cursor = database.rawQuery(
                CategoriesMenuOpenHelper.buildCountQuery(currentDateTime, null),
                null);
        int newItemCount = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        cursor.close();
        return newItemCount > 0;
    }

    public boolean isOpen() {
        return database.isOpen();
    }

    public void markCategoriesMenuAsFavorite(CategoriesMenuItem item) {
        // Favorite dates use the millisecond pattern with a zone offset, so parseDateFormatWithMS
        // can read them back.
        setFavoriteDate(item, toDateFormatWithMS(System.currentTimeMillis()));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Re-applies the default category values only when the upgrade starts from VERSION_2;
        // other starting versions leave rows untouched.
        if (oldVersion == CategoriesMenuOpenHelper.VERSION_2) {
            for (DefaultCategory category : DefaultCategory.values()) {
                resetAllCategories(db);
            }
        }
    }

    @NonNull
    public CategoriesMenuDataBase open() {
        database = dbHelper.getWritableDatabase();
        return this;
    }

    public void resetFavorites() {
        // Re-applies the default values to the row of each default category in the open database.
        resetAllCategories(database);
    }

    public void unMarkFavoriteCategoriesMenu(CategoriesMenuItem item) {
        setFavoriteDate(item, null);
    }

    public void updateCategoriesMenuItemUse(CategoriesMenuItem item) {
        // Stamps the item's row with the current date-time in formatCalendar text.
        updateItemUseTime(item, currentDateTime());
    }

    @NonNull
    public Cursor getCategoriesMenuCursor(@Nullable String word, @Nullable Integer maxSize) {
        // Like the ignoring-favorite-order variant, but built with buildFavoriteFirstQuery; a null
        // maxSize is passed straight to the builder.
        String qry = CategoriesMenuOpenHelper.buildFavoriteFirstQuery(currentDateTime(), word,
                maxSize);
        return database.rawQuery(qry, null);
    }

    public void updateCategoriesMenuItemUse(CategoriesMenuItem item, long time) {
        // formatTimestamp drops the milliseconds, so two times within the same second store
        // identical text.
        updateItemUseTime(item, formatTimestamp(time));
    }

    private void resetAllCategories(SQLiteDatabase db) {
        for (DefaultCategory category : DefaultCategory.values()) {
            updateCategory(db, category);
        }
    }

    @VisibleForTesting
    public List<CategoriesMenuItem> getCategoriesMenuItemsIgnoringFavoriteOrder(@Nullable String word) {
        final List<CategoriesMenuItem> items = new ArrayList<>();
        Cursor cursor = getCategoriesMenuCursorIgnoringFavoriteOrder(word, null);
        if (cursor.moveToFirst()) {
            do {
                items.add(CategoriesMenuOpenHelper.newItemFromCursor(cursor));
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        return items;
    }

    private void setFavoriteDate(CategoriesMenuItem item, String date) {
        // A null date comes from unMarkFavoriteCategoriesMenu; a non-null one comes from
        // markCategoriesMenuAsFavorite.
        database.updateWithOnConflict(CategoriesMenuOpenHelper.TABLE_NAME,
                CategoriesMenuOpenHelper.favoriteDateValues(date),
                CategoriesMenuOpenHelper.ROW_ID_UPDATE_WHERE,
                new String[]{CategoriesMenuOpenHelper.getItemRowId(item)},
                SQLiteDatabase.CONFLICT_ABORT);
    }

    /**
     * Return a list of items from the database.
     *
     * @param word Word to filter the items label <br>
     *             Can be {@code null}
     * @return A list of filtered items
     */
    @NonNull
    @VisibleForTesting
    public List<CategoriesMenuItem> getCategoriesMenuItems(@Nullable String word) {
        final List<CategoriesMenuItem> items = new ArrayList<>();
        // Uses the favorite-first cursor with no row limit and closes it after copying each row
        // into an item.
        Cursor cursor = getCategoriesMenuCursor(word);
        if (cursor.moveToFirst()) {
            do {
                items.add(CategoriesMenuOpenHelper.newItemFromCursor(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return items;
    }

    @VisibleForTesting
    @NonNull
    public List<CategoriesMenuItem> getCategoriesMenuItems() {
        return getCategoriesMenuItems(null);
    }

    public int countCategoriesMenuItems() {
        // Counts rows through COUNT_ALL_SQL; CategoriesMenuHelper treats zero as an empty database
        // and seeds it from assets.
        Cursor cursor = database.rawQuery(CategoriesMenuOpenHelper.COUNT_ALL_SQL, null);
        int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        cursor.close();
        return count;
    }

    /**
     * Delete all categories from the database, including their use time.
     */
    @VisibleForTesting
    public void deleteAllCategories() {
        // A null where clause deletes every row.
        database.delete(CategoriesMenuOpenHelper.TABLE_NAME, null, null);
    }

    @NonNull
    public static String formatTimestamp(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        return formatCalendar(calendar);
    }

    @NonNull
    public static String formatCalendar(@NonNull Calendar c) {
        // Joins the date and time parts with a literal 'T' and appends a literal 'Z', giving
        // yyyy-MM-ddTHH:mm:ssZ text in the default time zone; the 'Z' is not computed from the
        // zone.
        Date date = c.getTime();
        return dateFormat.format(date) + 'T' + timeFormat.format(date) + 'Z';
    }
}
