/*
 * Holds a background POI read by Gson from a feature's JSON properties, plus a position supplied
 * separately. Equality and hash use only the id and the coordinates, so two POIs with the same id
 * at the same place are equal whatever their name or type.
 */
package com.calvevel.map.model;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.calvevel.common.model.LatLng;

public class BackgroundPOI {

    @NonNull
    public LatLng coordinates;

    @SerializedName("calvevel_poi_id")
    public String id;

    @SerializedName("name")
    public String name;

    @SerializedName("calvevel_poi_type")
    public String type;

    @SerializedName("calvevel_context_rubric")
    public String rubric;

    @SerializedName("calvevel_poi_url")
    public String poiUrl;


    public static BackgroundPOI parseProperties(@NonNull String propertiesJson, @NonNull LatLng coordinates) {
        Gson gson = new Gson();
        // Keys map to fields through the SerializedName annotations, and absent keys leave fields
        // null. coordinates is assigned after parsing, so it holds the argument rather than any
        // JSON value.
        BackgroundPOI backgroundPOI = gson.fromJson(propertiesJson, BackgroundPOI.class);
        backgroundPOI.coordinates = coordinates;
        return backgroundPOI;
    }

    @NonNull
    public LatLng getCoordinates() {
        return coordinates;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getRubric() {
        return rubric;
    }

    public String getPoiUrl() {
        return poiUrl;
    }

    @Override
    public int hashCode() {
        // A null id hashes as 1, and the coordinates are then mixed in as 31 × 1 + the
        // coordinates' hash.
        int result = id != null ? id.hashCode() : 1;
        result = 31 * result + coordinates.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || BackgroundPOI.class != obj.getClass()) {
            return false;
        }

        BackgroundPOI other = (BackgroundPOI) obj;
        // The ids must both be null or be equal, and the coordinates must be equal.
        if (id != null ? !id.equals(other.id) : other.id != null) {
            return false;
        }
        return coordinates.equals(other.coordinates);
    }
}
