package com.mapbox.bindgen;

/**
 * Stand-in for the Mapbox bindgen RecordUtils of the native navigator libraries, which are not served: formats a
 * field of a record for its toString.
 */
public final class RecordUtils {

  private RecordUtils() {
  }

  public static String fieldToString(Object field) {
    return String.valueOf(field);
  }
}
