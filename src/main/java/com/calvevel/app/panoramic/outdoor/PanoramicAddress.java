/*
 * Postal address fields of a panoramic, filled from JSON by name.
 */
package com.calvevel.app.panoramic.outdoor;

public class PanoramicAddress {
    String country;
    String city;
    String way_name;
    int way_number;
    String city_code;
    String zip_code;
}
