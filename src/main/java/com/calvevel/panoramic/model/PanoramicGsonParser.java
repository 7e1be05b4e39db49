/*
 * Turns JSON response bodies into descriptors with Gson. A TypeToken subclass keeps the List
 * element type for the parse.
 */
package com.calvevel.panoramic.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class PanoramicGsonParser {

    public static List<PanoramicDescriptor> parse(String jsonResponse) {
        Gson gson = new Gson();
        return gson.fromJson(jsonResponse, new TypeToken<List<PanoramicDescriptor>>(){}.getType());
    }

    public static PanoramicDescriptor parseDescriptor(String jsonResponse) {
        List<PanoramicDescriptor> panoramics = parse(jsonResponse);
        // Exactly one element is required; an empty array or several descriptors raise
        // IllegalArgumentException carrying the count found.
        if(panoramics.size() != 1) {
            throw new IllegalArgumentException("Panoramic descriptor JSON response should have only one panoramic element and currently have : " + panoramics.size());
        }
        return panoramics.get(0);
    }

}
