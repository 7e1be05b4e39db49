/*
 * Turns a JSON array string into a list of Panoramic with Gson, matching each key to a field of
 * the same name.
 */
package com.calvevel.app.panoramic.outdoor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class PanoramicGsonParser {
    private static final String TAG = PanoramicGsonParser.class.getSimpleName();

    public static List<Panoramic> parse(String panoramicJsonResponse) {

        Gson gson = new Gson();
        // The TypeToken keeps the element type of the List at runtime.
        Type listType = new TypeToken<List<Panoramic>>() {}.getType();

        return gson.fromJson(panoramicJsonResponse, listType);
    }
}
