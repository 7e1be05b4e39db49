/*
 * Turns the suggestion service's JSON response into Suggestion objects by streaming through it
 * with Gson's JsonReader. Each element of the top-level "suggests" array is read by
 * parseSuggestion, and every other top-level field is skipped; an entry lacking a type or address
 * aborts the whole parse with an IOException.
 */
package com.calvevel.app.suggestion;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SuggestionJsonParser {

	private static final String TAG = SuggestionJsonParser.class.getSimpleName();

	private static final String NODE_SUGGEST = "suggests";

	private static final String NODE_TYPE = "type";
	private static final String NODE_ADDRESS = "address";
	private static final String NODE_NAME = "name";

	/**
	 * Expects the reader at the top-level object; if "suggests" is absent the list is empty, and
	 * if it appears twice both arrays are appended.
	 */
	public static List<Suggestion> parseSuggestionArray(JsonReader jsonReader) throws IOException {
		Log.v(TAG, "parseSuggestionArray");

		List<Suggestion> suggestions = new ArrayList<Suggestion>();
		jsonReader.beginObject();
		while (jsonReader.hasNext()) {
			String name = jsonReader.nextName();
			if (name.equals(NODE_SUGGEST)) {
				jsonReader.beginArray();
				while (jsonReader.hasNext()) {
					Suggestion suggestion = parseSuggestion(jsonReader);
					suggestions.add(suggestion);
				}
				jsonReader.endArray();
			} else {
				Log.w(TAG, "Skipping name:" + name);
				jsonReader.skipValue();
			}
		}
		jsonReader.endObject();
		return suggestions;
	}

	/**
	 * Unknown fields are skipped and a repeated field keeps its last value; name is optional and
	 * may stay null.
	 */
	private static Suggestion parseSuggestion(JsonReader jsonReader) throws IOException {
		Log.v(TAG, "parseSuggestion");

		String type = null;
		String address = null;
		String name = null;
		
		jsonReader.beginObject();
		while (jsonReader.hasNext()) {
			String nodeName = jsonReader.nextName();
			if (nodeName.equals(NODE_TYPE)) {
				type = jsonReader.nextString();
			} else if (nodeName.equals(NODE_ADDRESS)) {
				address = jsonReader.nextString();
			} else if (nodeName.equals(NODE_NAME)) {
				name = jsonReader.nextString();
			} else {
				jsonReader.skipValue();
			}
		}
		jsonReader.endObject();

		if (TextUtils.isEmpty(type) || TextUtils.isEmpty(address)) {
			throw new IOException("Cannot parse suggestion: missing type or text. type:" + type + ", text:" + address);
		}
		Suggestion.Type suggestionType = null;
		// valueOf is case-sensitive, so "POI" or any unlisted type maps to unknown instead of
		// failing.
		try {
			suggestionType = Suggestion.Type.valueOf(type);
		} catch (IllegalArgumentException e) {
			Log.w(TAG, "The type could not be parse, defaulting on Unknown:" + type);
			suggestionType = Suggestion.Type.unknown;
		}
		return new Suggestion(name, address, suggestionType);
	}
}
