package com.calvevel.app.panoramic.outdoor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PanoramicOrgJsonParser {
    private static final String TAG = PanoramicOrgJsonParser.class.getSimpleName();

    /**
     * Receives a JSONArray of panoramics, and returns a list of Panoramic
     *
     * @param panoramicJsonResponse a JSONArray of panoramic objects
     * @return parses the string and creates a {@link List} of Panoramic, empty on parse error
     */
    public static List<Panoramic> parse(String panoramicJsonResponse) {
        List<Panoramic> panoramicList = new ArrayList<Panoramic>();

        // A parse error stops the loop. Panoramics parsed before it are discarded.
        try {

            JSONArray json = new JSONArray(panoramicJsonResponse);

            for (int i = 0; i < json.length(); i++) {
                Panoramic panoramic = parsePanoramic(json.getJSONObject(i));
                panoramicList.add(panoramic);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            panoramicList.clear();
        }

        return panoramicList;
    }

    private static Panoramic parsePanoramic(JSONObject jsonObject) throws JSONException {
        Panoramic panoramic = new Panoramic();
        // Only id and address are read; location and context stay null.
        panoramic.id = jsonObject.getString("id");
        panoramic.address = parseAddress(jsonObject.getJSONObject("address"));
        return panoramic;
    }

    private static PanoramicAddress parseAddress(JSONObject address) throws JSONException {
        PanoramicAddress panoramicAddress = new PanoramicAddress();

        panoramicAddress.city = address.getString("city");
        // City and country are both required. A missing key throws and ends parsing of the whole
        // array.
        panoramicAddress.country = address.getString("country");

        return panoramicAddress;
    }

}
