/*
 * Holds the street address of a panoramic in public fields that JSON parsing fills, skipping
 * unknown JSON properties, and builds display text from them. getWay and getZipCode guard against
 * empty values. toString joins all four parts as they are, without those checks.
 */
package com.calvevel.panoramic.model;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PanoramicAddress {

    public static final String COMMA_AND_SPACE = ", ";
    public static final String SPACE = " ";
    public String city;
    public String zip_code;
    public int way_number;
    public String way_name;

    public String getCity() {
        return city;
    }

    public String getWay() {
        StringBuilder way = new StringBuilder();
        // The separating space is only needed when a number comes before the name. Number 12 with
        // name "Main St" gives "12 Main St". Number 0 gives "Main St", and an empty or null name
        // gives "12".
        boolean appendSpace = way_number != 0;
        if(way_number != 0) {
            way.append(way_number);
        }
        if(!TextUtils.isEmpty(way_name)) {
            if(appendSpace) {
                way.append(SPACE);
            }
            way.append(way_name);
        }
        return way.toString();
    }

    public String getWayName() {
        return way_name;
    }

    public int getWayNumber() {
        return way_number;
    }

    public String getZipCode() {
        // Null and empty both come back as "", so this getter never returns null.
        if(TextUtils.isEmpty(zip_code)) {
            return "";
        }
        return zip_code;
    }

    /**
     * Prints the address as: number way name, zip code city
     */
    @Override
    public String toString() {
        StringBuilder strAddress = new StringBuilder();
        // Only a positive number is written here, while getWay writes any non-zero one, so a
        // negative number shows up in getWay but not here.
        if(way_number > 0) {
            strAddress.append(way_number).append(SPACE);
        }
        strAddress.append(way_name)
                .append(COMMA_AND_SPACE)
                .append(zip_code)
                .append(SPACE)
                .append(city);
        return strAddress.toString();
    }

}
