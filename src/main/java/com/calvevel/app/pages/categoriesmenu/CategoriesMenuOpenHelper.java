/*
 * Defines the schema, column positions and SQL text for a single table of category menu items, and
 * opens and migrates that database. Rows are written from JSON through putCategoryValues and read
 * back through query builders that select ALL_COLUMNS_LIST followed by one computed 0/1 column,
 * which fillItemFromCursor reads at index COLUMN_COUNT alongside the fixed column indexes. Search
 * works by storing a normalized, space-prefixed copy of the label in the filter column and
 * matching each search word against it with LIKE. Favorite and historic dates are written through
 * separate single-column ContentValues helpers, and the label hash serves as the row key for both
 * writes and lookups.
 */
package com.calvevel.app.pages.categoriesmenu;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calvevel.app.util.StringUtils;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * Opens the "Calvevel.HexaMenu" database and builds the SQL for its single table. A row's _id is the
 * hashCode of its label, so items with the same label share one row.
 */
public final class CategoriesMenuOpenHelper extends SQLiteOpenHelper {

    /**
     * Column names, WHERE fragments and DDL are all built from these constants, so renaming a
     * column here changes the create statement, both ALTER statements and every query builder
     * together. CREATE_TABLE_SQL already contains round_icon_url and favorite_date, so a fresh
     * install needs neither ALTER.
     */
    public static final String
            TABLE_NAME = "hexamenu",
            ROW_ID_COLUMN = "_id",
            ID_COLUMN = "id",
            TYPE_COLUMN = "type",
            LABEL_COLUMN = "label",
            LABEL_WHERE = LABEL_COLUMN + "=?",
            ICON_ID_COLUMN = "icon_id",
            ICON_URL_COLUMN = "icon_url",
            ROUND_ICON_URL_COLUMN = "round_icon_url",
            NEW_FROM_COLUMN = "new_from",
            NEW_TO_COLUMN = "new_to",
            DISPLAY_COLUMN = "display",
            POSITION_COLUMN = "position",
            TIME_COLUMN = "time",
            TIME_NOT_EQUAL_WHERE = TIME_COLUMN + "<>?",
            HISTORIC_COLUMN = "historic",
            FILTER_COLUMN = "filter",
            FAVORITE_DATE_COLUMN = "favorite_date",
            ROW_ID_COLUMN_DEFINITION = ROW_ID_COLUMN + " INTEGER primary key",
            ID_COLUMN_DEFINITION = ID_COLUMN + " TEXT",
            TYPE_COLUMN_DEFINITION = TYPE_COLUMN + " TEXT",
            LABEL_COLUMN_DEFINITION = LABEL_COLUMN + " TEXT",
            ICON_ID_COLUMN_DEFINITION = ICON_ID_COLUMN + " TEXT",
            ICON_URL_COLUMN_DEFINITION = ICON_URL_COLUMN + " TEXT",
            ROUND_ICON_URL_COLUMN_DEFINITION = ROUND_ICON_URL_COLUMN + " TEXT",
            NEW_FROM_COLUMN_DEFINITION = NEW_FROM_COLUMN + " TEXT",
            NEW_TO_COLUMN_DEFINITION = NEW_TO_COLUMN + " TEXT",
            DISPLAY_COLUMN_DEFINITION = DISPLAY_COLUMN + " BOOL",
            POSITION_COLUMN_DEFINITION = POSITION_COLUMN + " INTEGER",
            TIME_COLUMN_DEFINITION = TIME_COLUMN + " TEXT",
            HISTORIC_COLUMN_DEFINITION = HISTORIC_COLUMN + " TEXT",
            FILTER_COLUMN_DEFINITION = FILTER_COLUMN + " TEXT",
            FAVORITE_DATE_COLUMN_DEFINITION = FAVORITE_DATE_COLUMN + " TEXT",
            SEPARATOR = ", ",
            CREATE_TABLE_SQL = "create table " + TABLE_NAME + "(" + ROW_ID_COLUMN_DEFINITION + SEPARATOR + ID_COLUMN_DEFINITION + SEPARATOR + TYPE_COLUMN_DEFINITION + SEPARATOR + LABEL_COLUMN_DEFINITION + SEPARATOR + ICON_ID_COLUMN_DEFINITION + SEPARATOR + ICON_URL_COLUMN_DEFINITION + SEPARATOR + ROUND_ICON_URL_COLUMN_DEFINITION + SEPARATOR + NEW_FROM_COLUMN_DEFINITION + SEPARATOR + NEW_TO_COLUMN_DEFINITION + SEPARATOR + DISPLAY_COLUMN_DEFINITION + SEPARATOR + POSITION_COLUMN_DEFINITION + SEPARATOR + TIME_COLUMN_DEFINITION + SEPARATOR + HISTORIC_COLUMN_DEFINITION + SEPARATOR + FILTER_COLUMN_DEFINITION + SEPARATOR + FAVORITE_DATE_COLUMN_DEFINITION + ")",
            COUNT_ALL_SQL = "SELECT count(*) from " + TABLE_NAME,
            ROW_ID_WHERE = ROW_ID_COLUMN + "=?",
            ROW_ID_SELECTION = ROW_ID_WHERE,
            ADD_ROUND_ICON_URL_SQL = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + ROUND_ICON_URL_COLUMN_DEFINITION,
            ADD_FAVORITE_DATE_SQL = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + FAVORITE_DATE_COLUMN_DEFINITION,
            PUNCTUATION_REGEX = "[%',\\.:;\\-()]",
            ROW_ID_UPDATE_WHERE = ROW_ID_WHERE,
            DATABASE_NAME = "Calvevel.HexaMenu";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored old value, so each new
     * version step needs a matching branch there.
     */
    public static final int DATABASE_VERSION = 4;
    public static final int VERSION_2 = 2;
    public static final int VERSION_3 = 3;
    /**
     * Order matters: ALL_COLUMNS_LIST selects columns in this order, so each index constant below
     * is also the cursor column index in every query built here.
     */
    public static final List<String> ALL_COLUMNS = Arrays.asList(

            ROW_ID_COLUMN,
            ID_COLUMN,
            TYPE_COLUMN,
            LABEL_COLUMN,
            ICON_ID_COLUMN,
            ICON_URL_COLUMN,
            ROUND_ICON_URL_COLUMN,
            NEW_FROM_COLUMN,
            NEW_TO_COLUMN,
            DISPLAY_COLUMN,
            POSITION_COLUMN,
            TIME_COLUMN,
            HISTORIC_COLUMN,
            FILTER_COLUMN,
            FAVORITE_DATE_COLUMN);

    /**
     * List.toString gives "[_id, id, type, ...]", and dropping the first and last characters
     * leaves "_id, id, type, ...", ready to use as a SELECT list.
     */
    public static final String ALL_COLUMNS_LIST = ALL_COLUMNS.toString().substring(1, ALL_COLUMNS.toString().length() - 1);
    public static final int ROW_ID_INDEX = ALL_COLUMNS.indexOf(ROW_ID_COLUMN);
    public static final int ID_INDEX = ALL_COLUMNS.indexOf(ID_COLUMN);
    public static final int TYPE_INDEX = ALL_COLUMNS.indexOf(TYPE_COLUMN);
    public static final int LABEL_INDEX = ALL_COLUMNS.indexOf(LABEL_COLUMN);
    public static final int ICON_ID_INDEX = ALL_COLUMNS.indexOf(ICON_ID_COLUMN);
    public static final int ICON_URL_INDEX = ALL_COLUMNS.indexOf(ICON_URL_COLUMN);
    public static final int ROUND_ICON_URL_INDEX = ALL_COLUMNS.indexOf(ROUND_ICON_URL_COLUMN);
    public static final int NEW_FROM_INDEX = ALL_COLUMNS.indexOf(NEW_FROM_COLUMN);
    public static final int NEW_TO_INDEX = ALL_COLUMNS.indexOf(NEW_TO_COLUMN);
    public static final int DISPLAY_INDEX = ALL_COLUMNS.indexOf(DISPLAY_COLUMN);
    public static final int POSITION_INDEX = ALL_COLUMNS.indexOf(POSITION_COLUMN);
    public static final int TIME_INDEX = ALL_COLUMNS.indexOf(TIME_COLUMN);
    public static final int HISTORIC_INDEX = ALL_COLUMNS.indexOf(HISTORIC_COLUMN);
    public static final int FILTER_INDEX = ALL_COLUMNS.indexOf(FILTER_COLUMN);
    public static final int FAVORITE_DATE_INDEX = ALL_COLUMNS.indexOf(FAVORITE_DATE_COLUMN);
    /**
     * Also the index of the computed column that the query builders here append after the fixed
     * columns: with 15 columns it is index 15.
     */
    public static final int COLUMN_COUNT = ALL_COLUMNS.size();

    /**
     * May be null; onUpgrade calls it only for upgrades that keep the existing table.
     */
    public final UpgradeListener upgradeListener;

    public CategoriesMenuOpenHelper(Context context, UpgradeListener upgradeListener) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.upgradeListener = upgradeListener;
    }

    /**
     * Called after the schema steps of an upgrade from any version other than 1, with the same
     * database handle, so callers can migrate row data inside that upgrade.
     */
    public interface UpgradeListener {
        void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
    }

    /**
     * Fills one row from a category JSON object. Label, position and update time go into their
     * columns, while historic and favorite_date are not put at all. The filter value gets a
     * leading space so that buildFilterCondition's '% word%' pattern matches only at word starts:
     * label "Pizza pasta" is stored as " Pizza pasta", which the search "pas" matches and "asta"
     * does not.
     */
    public static void putCategoryValues(ContentValues values, JSONObject categoryItemJson, int pos, String updateTime) {
        final String label = CategoriesMenuItem.parseLabel(categoryItemJson);
        values.put(ROW_ID_COLUMN, label.hashCode());
        values.put(ID_COLUMN, CategoriesMenuItem.parseId(categoryItemJson));
        values.put(TYPE_COLUMN, CategoriesMenuItem.parseType(categoryItemJson));
        values.put(LABEL_COLUMN, label);
        values.put(ICON_ID_COLUMN, CategoriesMenuItem.parseIconId(categoryItemJson));
        values.put(ICON_URL_COLUMN, CategoriesMenuItem.parseIconUrl(categoryItemJson));
        values.put(ROUND_ICON_URL_COLUMN, CategoriesMenuItem.parseRoundIconUrl(categoryItemJson));
        values.put(NEW_FROM_COLUMN, CategoriesMenuItem.parseFrom(categoryItemJson));
        values.put(NEW_TO_COLUMN, CategoriesMenuItem.parseTo(categoryItemJson));
        values.put(DISPLAY_COLUMN, CategoriesMenuItem.parseDisplayed(categoryItemJson));
        values.put(POSITION_COLUMN, pos);
        values.put(TIME_COLUMN, updateTime);
        values.put(FILTER_COLUMN, " " + normalizeSearchText(label));
    }

    /**
     * Each character matched by PUNCTUATION_REGEX becomes a space before trimming, so "Bar, tea"
     * becomes "Bar  tea" with two inner spaces kept, and the result then passes through
     * StringUtils.stripAccents.
     */
    @Nullable
    public static String normalizeSearchText(String stringToNormalize) {
        return StringUtils.stripAccents(stringToNormalize.replaceAll(PUNCTUATION_REGEX, " ").trim());
    }

    /**
     * Lists only favorited rows, newest favorite_date first. The literal 0 fills the computed
     * column, so every item read from this query through fillItemFromCursor gets false for that
     * flag.
     */
    @NonNull
    public static String getFavoritesQuery() {
        return "SELECT " + ALL_COLUMNS_LIST + ", 0 FROM " + TABLE_NAME
                + " WHERE " + favoriteDateNotNullClause()
                + " ORDER BY " + FAVORITE_DATE_COLUMN + " DESC";
    }

    /**
     * Exact label match with no wildcards: a space plus the normalized label must equal the whole
     * stored filter value, which putCategoryValues builds the same way. SQLite LIKE ignores ASCII
     * case, so "pizza" matches a row labelled "Pizza".
     */
    @NonNull
    public static String buildLabelFilterCondition(@Nullable String label) {
        return FILTER_COLUMN + " LIKE ' " + (label != null ? normalizeSearchText(label) : null) + "'";
    }

    /**
     * Single-column values for favorite_date, the column that getFavoritesQuery filters on and
     * that buildFavoriteFirstQuery sorts by first.
     */
    @NonNull
    public static ContentValues favoriteDateValues(String favoriteDate) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put(FAVORITE_DATE_COLUMN, favoriteDate);
        return contentValues;
    }

    /**
     * Single-column values for historic, which the list queries use as a recency key and
     * buildHistoricCountQuery counts.
     */
    @NonNull
    public static ContentValues historicValues(String historicDate) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put(HISTORIC_COLUMN, historicDate);
        return contentValues;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_SQL);
    }

    /**
     * Tables at version 1 are dropped and recreated, which loses every row, and the listener is
     * not called for them. Any other old version runs the ALTER steps it lacks and then notifies
     * the listener.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == 1) {
            db.execSQL("DROP TABLE " + TABLE_NAME);
            db.execSQL(CREATE_TABLE_SQL);
        } else {
            switch (oldVersion) {
                // No break here on purpose: from version 2 both favorite_date and round_icon_url
                // are added, from version 3 only round_icon_url, and any other version runs no
                // ALTER.
                case VERSION_2:
                    db.execSQL(ADD_FAVORITE_DATE_SQL);
                case VERSION_3:
                    db.execSQL(ADD_ROUND_ICON_URL_SQL);
            }
            if (upgradeListener != null) {
                upgradeListener.onUpgrade(db, oldVersion, newVersion);
            }
        }
    }

    /**
     * The trailing space lets callers append ORDER BY or AND directly after it.
     */
    @NonNull
    public static String favoriteDateNotNullClause() {
        return FAVORITE_DATE_COLUMN + " IS NOT NULL ";
    }

    /**
     * Rows must match the search words and either be inside their new_from..new_to window or have
     * display=1. Order: favorited rows first (the CASE sends a null favorite_date last), newest
     * favorite_date first, then a recency key, then position ascending. The recency key is
     * historic when historic >= new_from; otherwise it is new_from if the row is in its window
     * now, else historic, all compared as text. The selected extra column is the window test, and
     * a null pageSize means no LIMIT.
     */
    @NonNull
    public static String buildFavoriteFirstQuery(String currentTime,
                                                 @Nullable String searchTerm,
                                                 @Nullable Integer pageSize) {
        final String whereDateCondition = buildDateCondition(currentTime), firstWhereCondition = buildFilterCondition(searchTerm);
        return "SELECT " + CategoriesMenuOpenHelper.ALL_COLUMNS_LIST + ", (" + whereDateCondition + ") "
                + " FROM " + TABLE_NAME
                + " WHERE " + firstWhereCondition + "((" + whereDateCondition + ") OR (" + DISPLAY_COLUMN + "=1))"
                + " ORDER BY CASE WHEN " + FAVORITE_DATE_COLUMN + " IS NULL THEN 1 ELSE 0 END," + FAVORITE_DATE_COLUMN + " DESC,"
                + " CASE WHEN " + HISTORIC_COLUMN + ">=" + NEW_FROM_COLUMN + " THEN " + HISTORIC_COLUMN + " ELSE "
                + " CASE WHEN " + whereDateCondition + " THEN " + NEW_FROM_COLUMN + " ELSE " + HISTORIC_COLUMN + " END"
                + " END DESC, " + POSITION_COLUMN + " ASC"
                + (pageSize != null ? " LIMIT " + pageSize : "");
    }

    /**
     * Same filter, extra column and recency order as buildFavoriteFirstQuery, but without the
     * favorites-first keys, so favorite_date plays no part in the order here.
     */
    @NonNull
    public static String buildHistoricSearchQuery(String currentTime,
                                                  @Nullable String searchTerm,
                                                  @Nullable Integer pageSize) {
        final String whereDateCondition = buildDateCondition(currentTime), firstWhereCondition = buildFilterCondition(searchTerm);
        return "SELECT " + CategoriesMenuOpenHelper.ALL_COLUMNS_LIST + ", (" + whereDateCondition + ") FROM " + TABLE_NAME
                + " WHERE " + firstWhereCondition + "((" + whereDateCondition + ") OR (" + DISPLAY_COLUMN + "=1))"
                + " ORDER BY"
                + " CASE WHEN " + HISTORIC_COLUMN + ">=" + NEW_FROM_COLUMN + " THEN " + HISTORIC_COLUMN + " ELSE "
                + " CASE WHEN " + whereDateCondition + " THEN " + NEW_FROM_COLUMN + " ELSE " + HISTORIC_COLUMN + " END"
                + " END DESC, " + POSITION_COLUMN + " ASC"
                + (pageSize != null ? " LIMIT " + pageSize : "");
    }

    /**
     * Counts rows that match the search words and are inside their date window, with no display=1
     * alternative as in the list queries. buildFilterCondition's trailing AND joins onto the date
     * test, or adds nothing when there is no search.
     */
    public static String buildCountQuery(String currentTime, @Nullable String searchTerm) {
        return "SELECT count(*)"
                + " FROM " + TABLE_NAME + " WHERE "
                + buildFilterCondition(searchTerm)
                + buildDateCondition(currentTime);
    }

    /**
     * Inclusive window test with currentTime quoted as a text literal: with currentTime "B",
     * new_from "A" and new_to "C" it is true. A null new_from or new_to makes the test null, which
     * WHERE treats as false.
     */
    public static String buildDateCondition(String currentTime) {
        return NEW_FROM_COLUMN + "<='" + currentTime + "' AND '" + currentTime + "'<=" + NEW_TO_COLUMN;
    }

    /**
     * Returns either an empty string or a chain of LIKE tests ending in " AND ", so callers place
     * it directly before their next condition. Splitting on single spaces, "piz pas" gives filter
     * LIKE '% piz%' AND filter LIKE '% pas%' AND . A null or all-punctuation search adds nothing,
     * while two adjacent spaces yield an empty word whose test '% %' matches any filter holding a
     * space.
     */
    @NonNull
    public static String buildFilterCondition(@Nullable String searchTerm) {
        String firstWhereCondition = "";
        if (searchTerm != null) {
            final String normalizedSearch = normalizeSearchText(searchTerm);
            if (normalizedSearch.isEmpty()) {
                return firstWhereCondition;
            }
            final String[] searchWords = normalizedSearch.split(" ");
            final StringBuilder filterQueryPiece = new StringBuilder();
            boolean firstWord = true;
            for (String word : searchWords) {
                if (firstWord) {
                    firstWord = false;
                } else {
                    filterQueryPiece.append(" AND ");
                }
                filterQueryPiece.append(FILTER_COLUMN).append(" LIKE '% ").append(word).append("%'");
            }
            firstWhereCondition = filterQueryPiece.append(" AND ").toString();
        }
        return firstWhereCondition;
    }

    /**
     * Counts rows with a historic value other than null or 0, ignoring search, dates and display.
     */
    public static String buildHistoricCountQuery() {
        return "SELECT count(*)"
                + " FROM " + TABLE_NAME
                + " WHERE "
                + HISTORIC_COLUMN + " is not null"
                + " AND "
                + HISTORIC_COLUMN + " <> 0";
    }

    @NonNull
    public static CategoriesMenuItem newItemFromCursor(Cursor cursor) {
        return new CategoriesMenuItem(cursor);
    }

    /**
     * Reads a row from any query built here: the last getInt(COLUMN_COUNT) is the appended
     * computed column, 1 when the date window held and always 0 for getFavoritesQuery. Only
     * cursors carrying that extra column fit; position and time are not read.
     */
    public static void fillItemFromCursor(Cursor cursor, CategoriesMenuItem item) {
        item.populate(cursor.getString(ID_INDEX),
                cursor.getString(TYPE_INDEX),
                cursor.getString(LABEL_INDEX),
                cursor.getString(ICON_ID_INDEX),
                cursor.getString(ICON_URL_INDEX),
                cursor.getString(ROUND_ICON_URL_INDEX),
                cursor.getString(NEW_FROM_INDEX),
                cursor.getString(NEW_TO_INDEX),
                cursor.getInt(DISPLAY_INDEX) == 1,
                cursor.getString(HISTORIC_INDEX),
                cursor.getInt(COLUMN_COUNT) == 1,
                CategoriesMenuDataBase.parseDateFormatWithMS(cursor.getString(FAVORITE_DATE_INDEX)));
    }

    /**
     * Reads back the _id that putCategoryValues stored, as text for use with ROW_ID_WHERE.
     */
    public static String getRowIdString(ContentValues values) {
        return String.valueOf(values.getAsInteger(ROW_ID_COLUMN));
    }

    /**
     * Recomputes the row key from the label the same way putCategoryValues does, so an item whose
     * label changed points at a different row.
     */
    public static String getItemRowId(CategoriesMenuItem item) {
        return String.valueOf(item.getLabel().hashCode());
    }

    @NonNull
    public static String[] toSelectionArgs(String rowId) {
        return new String[]{rowId};
    }

    @NonNull
    public static String buildFindByIdQuery(String currentTime, String id) {
        // The escaped pattern matches rows whose id text contains the id wrapped in double quotes,
        // so id 42 matches text holding "42" but not text holding only "142"; only the first such
        // row is returned.
        return "SELECT " + CategoriesMenuOpenHelper.ALL_COLUMNS_LIST + ", (" + buildDateCondition(currentTime) + ")  FROM " + TABLE_NAME + " WHERE " + ID_COLUMN + " LIKE " + DatabaseUtils.sqlEscapeString("%\"" + id + "\"%") + " LIMIT 1";
    }

    @NonNull
    public static String buildFindByLabelQuery(String currentTime, String label) {
        // Only the first row whose filter equals the normalized label is returned.
        return "SELECT " + CategoriesMenuOpenHelper.ALL_COLUMNS_LIST + ", (" + buildDateCondition(currentTime) + ") FROM " + TABLE_NAME + " WHERE " + buildLabelFilterCondition(label) + " LIMIT 1";

    }

    /**
     * Calendar.set keeps the current time of day, and month index 1 is February because Calendar
     * months start at 0. Each ordinal step moves one day earlier, so ordinal 2 lands two days
     * before the base and earlier enum constants get later favorite dates.
     */
    @NonNull
    public static ContentValues createDefaultDateValues(DefaultCategory defaultCategory) {
        final Calendar calendar = Calendar.getInstance();
        calendar.set(2000, 1, 1);
        calendar.add(Calendar.DATE, -defaultCategory.ordinal());
        return favoriteDateValues(CategoriesMenuDataBase.toDateFormatWithMS(calendar.getTimeInMillis()));
    }
}
