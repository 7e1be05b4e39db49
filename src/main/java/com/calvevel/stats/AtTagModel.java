/*
 * Describes one tag read from a JSON object in the tag layout file, with missing or unreadable
 * keys stored as empty strings. AtSender later picks the hit type from which fields are non-empty.
 * Each key outside KNOWN_KEYS that has a non-empty value is kept in parameters as a template that
 * AtSender fills with tokens. The class is Serializable so that TagLayoutManager can store the
 * whole map in a Bundle.
 */
package com.calvevel.stats;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class AtTagModel implements Serializable {

    public static final String S2_KEY = "s2";
    public static final String PAGE_KEY = "p";
    public static final String CLICK_KEY = "clic";
    public static final String ATC_KEY = "atc";
    public static final String ATI_KEY = "ati";
    public static final String RICH_MEDIA_START_KEY = "richMediaStart";
    public static final String RICH_MEDIA_STOP_KEY = "richMediaStop";

    @NonNull
    public final String tagId;
    @NonNull
    public final String s2;

    @NonNull
    public final String page;
    @Nullable
    public final AtTagModel.ClickType click;
    @NonNull
    public final String ati;
    @NonNull
    public final String atc;
    @NonNull
    public final String richMediaStart;
    @NonNull
    public final String richMediaStop;
    /**
     * Extra JSON keys mapped to their raw template values; keys with empty values are left out.
     */
    public HashMap<String, String> parameters = new HashMap<>();

    /**
     * Keys read into dedicated fields. tagId is listed so the id never lands in parameters.
     */
    public static final List<String> KNOWN_KEYS = new ArrayList<String>();
    /**
     * parseClick accepts these names only exactly as written, so "a" or "Click" gives no click.
     */
    public enum ClickType {A, N, T, S, IS};

    static {
        KNOWN_KEYS.add(TagLayoutManager.TAG_ID_KEY);
        KNOWN_KEYS.add(S2_KEY);
        KNOWN_KEYS.add(PAGE_KEY);
        KNOWN_KEYS.add(CLICK_KEY);
        KNOWN_KEYS.add(ATI_KEY);
        KNOWN_KEYS.add(ATC_KEY);
        KNOWN_KEYS.add(RICH_MEDIA_START_KEY);
        KNOWN_KEYS.add(RICH_MEDIA_STOP_KEY);
    }

    public AtTagModel(@NonNull String tagId, JSONObject jsonObject) {
        this.tagId = tagId;
        s2 = TagLayoutManager.getStringOrEmpty(jsonObject, S2_KEY);
        page = TagLayoutManager.getStringOrEmpty(jsonObject, PAGE_KEY);
        // An unknown click name also yields null here, so the tag is not treated as a click.
        String clickName = TagLayoutManager.getStringOrEmpty(jsonObject, CLICK_KEY);
        if (!TagLayoutManager.EMPTY.equals(clickName)) {
            click = parseClick(clickName);
        }else {
            click = null;
        }
        ati = TagLayoutManager.getStringOrEmpty(jsonObject, ATI_KEY);
        atc = TagLayoutManager.getStringOrEmpty(jsonObject, ATC_KEY);
        richMediaStart = TagLayoutManager.getStringOrEmpty(jsonObject, RICH_MEDIA_START_KEY);
        richMediaStop = TagLayoutManager.getStringOrEmpty(jsonObject, RICH_MEDIA_STOP_KEY);

        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (!KNOWN_KEYS.contains(key)) {
                String param = TagLayoutManager.getStringOrEmpty(jsonObject, key);
                if (!TagLayoutManager.EMPTY.equals(param)) {
                    parameters.put(key, param);
                }
            }
        }
    }

    public boolean hasClick(){
        return this.click != null;
    }

    @Nullable
    private static ClickType parseClick(@NonNull String clickName) {
        try {
            return ClickType.valueOf(clickName);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Rich media tags also count as display-only here, since only the publisher and click fields
     * are checked.
     */
    public boolean isDisplayOnly(){
        return !isPublisher() && !hasClick();
    }

    public boolean isPublisher(){
        return !TagLayoutManager.EMPTY.equals(this.ati) || !TagLayoutManager.EMPTY.equals(this.atc);
    }

    public boolean isRichMediaStart(){
        return !TagLayoutManager.EMPTY.equals(this.richMediaStart);
    }

    public boolean isRichMediaStop(){
        return !TagLayoutManager.EMPTY.equals(this.richMediaStop);
    }

    @Override
    public String toString() {
        return "ATTagModel{" +
                "mTagId='" + tagId + '\'' +
                ", mS2='" + s2 + '\'' +
                ", mPage='" + page + '\'' +
                ", mClick='" + click + '\'' +
                ", mAti='" + ati + '\'' +
                ", mAtc='" + atc + '\'' +
                ", mParameters=" + parameters +
                '}';
    }
}
