/*
 * Holds static maps from tag id to AtTagModel and LogTagModel, loaded from JSON array files in the
 * app assets, and configures both senders. initialize() loads both files before configuring the
 * senders, so a read or parse error stops it before AtSender and LogSender are set up.
 * reinitialize() only reconfigures the senders and keeps the loaded tags. saveState and
 * restoreState carry the maps through a Bundle, so they can be brought back without reading the
 * files again.
 */
package com.calvevel.stats;

import android.content.Context;
import android.os.Bundle;

import com.calvevel.utils.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagLayoutManager {

    public static final String EMPTY = "";
    public static final String TAG_ID_KEY = "tagId";
    public static final String AT_STATE_KEY = "StatSDK.TagLayoutModel.Save.AT";
    public static final String LOG_STATE_KEY = "StatSDK.TagLayoutModel.Save.Log";

    public static HashMap<String, AtTagModel> atTags = new HashMap<>();
    public static HashMap<String, LogTagModel> logTags = new HashMap<>();

    public static void initialize(Context context, String atTagLayoutFile, String logTagLayoutFile, String logBaseUrl, String logReferer, String logUserAgent, String atLogSsl, String atSite) throws IOException, JSONException {
        loadAtTags(context, atTagLayoutFile);
        loadLogTags(context, logTagLayoutFile);
        AtSender.initialize(context, atLogSsl, atSite);
        Logger.v("at tag layout initialization ends");
        LogSender.configure(logBaseUrl, logReferer, logUserAgent);
        Logger.v("log tag layout initialization ends");
    }

    /**
     * The map is cleared before reading, so a failed read leaves it empty and a failure part-way
     * leaves only the earlier tags. Each entry needs a "tagId" string or getString throws, and a
     * repeated id keeps the last entry.
     */
    public static void loadAtTags(Context context, String atTagLayoutFile) throws IOException, JSONException {
        atTags.clear();
        JSONArray jsonArray = readTagArray(context, atTagLayoutFile);

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject tagModel = jsonArray.getJSONObject(i);
            String tagId = tagModel.getString(TAG_ID_KEY);
            atTags.put(tagId, new AtTagModel(tagId, tagModel));
        }
        Logger.v(atTags.toString());
    }

    public static AtTagModel getAtTag(String tagId) {
        return atTags.get(tagId);
    }

    /**
     * Same rules as loadAtTags. Each LogTagModel also removes its own keys from the entry's
     * JSONObject.
     */
    public static void loadLogTags(Context context, String logTagLayoutFile) throws IOException, JSONException {
        logTags.clear();
        JSONArray jsonArray = readTagArray(context, logTagLayoutFile);

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject tagModel = jsonArray.getJSONObject(i);
            String tagId = tagModel.getString(TAG_ID_KEY);
            logTags.put(tagId, new LogTagModel(tagId, tagModel));
        }
        Logger.v(logTags.toString());
    }

    public static void reinitialize(Context context, String logBaseUrl, String logReferer, String logUserAgent, String atLogSsl, String atSite) {
        AtSender.initialize(context, atLogSsl, atSite);
        Logger.v("at reinitialization ends");
        LogSender.configure(logBaseUrl, logReferer, logUserAgent);
        Logger.v("log reinitialization update ends");
    }

    public static LogTagModel getLogTag(String tagId) {
        return logTags.get(tagId);
    }

    public static boolean saveState(Bundle bundle) {
        // Both maps are written when either one is non-empty, and the result tells whether
        // anything was saved.
        boolean isSaving = !atTags.isEmpty() || !logTags.isEmpty();
        if (isSaving) {
            Logger.v("saving context state");
            bundle.putSerializable(AT_STATE_KEY, atTags);
            bundle.putSerializable(LOG_STATE_KEY, logTags);
        }
        return isSaving;
    }

    /**
     * Each map is restored only when it is empty and its key is present, and the entries are
     * merged into the existing static map. Returns true if either map was restored.
     */
    public static boolean restoreState(Bundle bundle) {
        boolean restoreAT = atTags.isEmpty() && bundle.containsKey(AT_STATE_KEY);
        if (restoreAT) {
            Logger.v("restoring at state");
            atTags.putAll((HashMap<String, AtTagModel>) bundle.getSerializable(AT_STATE_KEY));
        }
        boolean restoreLog = logTags.isEmpty() && bundle.containsKey(LOG_STATE_KEY);
        if (logTags.isEmpty() && bundle.containsKey(LOG_STATE_KEY)) {
            Logger.v("restoring log state");
            logTags.putAll((HashMap<String, LogTagModel>) bundle.getSerializable(LOG_STATE_KEY));
        }
        return restoreAT || restoreLog;
    }

    public static JSONArray readTagArray(Context context, String filename) throws IOException, JSONException {
        InputStream is = context.getAssets().open(filename);
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line;
            StringBuilder builder = new StringBuilder();

            // Lines are joined without line breaks before the whole text is parsed as one JSON
            // array.
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }

            return new JSONArray(builder.toString());
        } finally {
            is.close();
        }
    }

    /**
     * A missing key or any read error returns EMPTY, which the models treat as a field that is not
     * set.
     */
    public static String getStringOrEmpty(JSONObject jsonObject, String key) {
        try {
            return jsonObject.has(key) ? jsonObject.getString(key) : EMPTY;
        } catch (Exception e) {
            return EMPTY;
        }
    }
}
