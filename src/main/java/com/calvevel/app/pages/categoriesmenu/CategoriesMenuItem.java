/*
 * Holds one categories menu entry read from a database row, along with static readers for the
 * fields of an entry's JSON object. The constructor hands the new item to
 * CategoriesMenuOpenHelper.fillItemFromCursor. populate sets every field from row values, decoding
 * the ids text as a JSON array and choosing each icon between a URL and an icon id. Equality and
 * hashing use the label alone, and getJsonStat reports the ids, whether the entry came from
 * history and its new flag.
 */
package com.calvevel.app.pages.categoriesmenu;

import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item of the categories menu
 */
public final class CategoriesMenuItem {
    @NonNull
    public String type;
    @NonNull
    public String label;
    @Nullable
    public String icon;
    /**
     * True when icon holds a URL rather than an icon id; set only in populate.
     */
    public boolean iconIsUrl;
    @Nullable
    public String roundIcon;
    public boolean roundIconIsUrl;
    @Nullable
    public String newFrom;
    @Nullable
    public String newTo;
    public boolean displayed;

    public boolean newItem;

    /**
     * Non-null marks an item that came from history; getJsonStat then reports src as history.
     */
    @Nullable
    @VisibleForTesting
    public String historySource;
    @Nullable
    public Date favoriteDate;

    /**
     * Final and cleared in place by populate, so getId hands out this live list, not a copy.
     */
    @NonNull
    public final List<String> ids = new ArrayList<>();

    public static final String LIST_SEPARATOR = ", ";

    public static final String TYPE_RUBRIC = "rubric";
    public static final String KEY_ID = "id";
    public static final String KEY_TYPE = "type";
    public static final String KEY_LABEL = "label";
    public static final String KEY_ICON_ID = "iconId";
    public static final String KEY_ICON_URL = "iconURL";
    public static final String KEY_ROUND_ICON_URL = "roundIconUrl";
    public static final String KEY_FROM = "from";
    public static final String KEY_TO = "to";
    public static final String KEY_DISPLAY = "display";
    public static final String TYPE_STORECHAIN = "storechain";
    public static final String TYPE_APP = "app";

    @NonNull
    public static String parseId(JSONObject jsonObject) {
        // optString returns an empty string, not null, when the key is missing; each String reader
        // in this class behaves the same way.
        return jsonObject.optString(KEY_ID);
    }

    @NonNull
    public static String parseType(JSONObject jsonObject) {
        return jsonObject.optString(KEY_TYPE);
    }

    @NonNull
    public static String parseLabel(JSONObject jsonObject) {
        return jsonObject.optString(KEY_LABEL);
    }

    @Nullable
    public static String parseIconId(JSONObject jsonObject) {
        return jsonObject.optString(KEY_ICON_ID);
    }

    @Nullable
    public static String parseIconUrl(JSONObject jsonObject) {
        return jsonObject.optString(KEY_ICON_URL);
    }

    @Nullable
    public static String parseRoundIconUrl(JSONObject jsonObject) {
        return jsonObject.optString(KEY_ROUND_ICON_URL);
    }

    @Nullable
    public static String parseFrom(JSONObject jsonObject) {
        return jsonObject.optString(KEY_FROM);
    }

    @Nullable
    public static String parseTo(JSONObject jsonObject) {
        return jsonObject.optString(KEY_TO);
    }

    public static boolean parseDisplayed(JSONObject jsonObject) {
        // A missing display key counts as displayed.
        return jsonObject.optBoolean(KEY_DISPLAY, true);
    }

    public CategoriesMenuItem(Cursor cursor) {
        CategoriesMenuOpenHelper.fillItemFromCursor(cursor, this);
    }

    public void populate(@NonNull String ids, @NonNull String type, @NonNull String label,
                         @Nullable String iconId, @Nullable String iconUrl, @Nullable String roundIconUrl,
                         @Nullable String newFrom, @Nullable String newTo,
                         boolean displayed, String source, boolean isNew, Date favoriteDate) {
        // Cleared first so that malformed ids text leaves the list empty, because the JSONArray
        // constructor throws before any element is added; non-string elements are added in their
        // string form through optString.
        this.ids.clear();
        try {
            JSONArray jsonArray = new JSONArray(ids);
            for (int i = 0; i < jsonArray.length(); i++) {
                String jsonParam = jsonArray.optString(i);
                this.ids.add(jsonParam);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.type = type;
        this.label = label;
        // A null or empty URL counts as absent. Example: iconUrl "" with iconId "home" gives icon
        // "home" and iconIsUrl false.
        this.iconIsUrl = !TextUtils.isEmpty(iconUrl);
        this.roundIconIsUrl = !TextUtils.isEmpty(roundIconUrl);
        // fall back on the icon id when no URL is given
        this.icon = this.iconIsUrl ? iconUrl : iconId;
        // The round icon also falls back on the plain iconId, so an entry without a round icon URL
        // gets its normal icon id.
        this.roundIcon = this.roundIconIsUrl ? roundIconUrl : iconId;
        this.newFrom = newFrom;
        this.newTo = newTo;
        this.displayed = displayed;
        this.historySource = source;
        this.newItem = isNew;
        this.favoriteDate = favoriteDate;
    }

    @Nullable
    public String getIcon() {
        return icon;
    }

    @Nullable
    public String getRoundIcon() {
        return roundIcon;
    }

    @NonNull
    public String getLabel() {
        return label;
    }


    @NonNull
    public List<String> getId() {
        return ids;
    }

    @NonNull
    public String getType() {
        return type;
    }

    public boolean isIconURL() {
        return iconIsUrl;
    }


    public boolean isRoundIconURL() {
        return roundIconIsUrl;
    }

    @Nullable
    public String getNewFrom() {
        return newFrom;
    }

    @Nullable
    public String getNewTo() {
        return newTo;
    }

    public boolean isDisplayed() {
        return displayed;
    }

    public boolean isMarkedAsFavorite() {
        return favoriteDate != null;
    }

    public boolean isNew() {
        return newItem;
    }

    @Nullable
    public Date getFavoriteDate() {
        return favoriteDate;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CategoriesMenuItem item = (CategoriesMenuItem) o;
        // Only the label decides equality, so two items with different ids but the same label are
        // equal; label must be non-null here.
        return label.equals(item.label);
    }

    @Override
    public int hashCode() {
        return label.hashCode();
    }

    public boolean isFromHistory() {
        return historySource != null;
    }

    public JSONObject getJsonStat() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        StringBuilder stringBuilder = new StringBuilder();
        for (String str : ids) {
            // Ids are joined with a bare comma, so [a, b] gives "a,b". A comma is added only once
            // the builder is non-empty, so an empty first id adds no separator: ["", b] gives "b".
            if (!stringBuilder.toString().equals("")) {
                stringBuilder.append(",");
            }
            stringBuilder.append(str);
        }
        jsonObject.put("id", stringBuilder.toString());
        jsonObject.put("src", historySource != null ? "history" : "normal");
        jsonObject.put("isNew", newItem);
        return jsonObject;
    }
}
