package com.calvevel.map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mapbox.geojson.Feature;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Collects per-feature copyright property values from {@link Feature}s into an insertion-ordered,
 * de-duplicated set of attribution strings.
 */
public final class CopyrightCollector {

  /** Feature property key that carries the JSON-encoded copyright array. */
  public static final String COPYRIGHTS_KEY = "copyrights";

  /** Attribution that is left out of the collected set. */
  public static final String CALVEVEL_NAME = "Calvevel";

  /**
   * Keeps first-seen order, drops repeats and grows across calls. For example,
   * ["A","Calvevel","B","A"] yields A, B.
   */
  public final Set<String> copyrights = new LinkedHashSet<>();

  /**
   * Iterates {@code features}, extracts the JSON copyright array from each feature that has one,
   * and adds each value to the internal set (skipping "Calvevel" and null JSON elements).
   */
  public final void collectFromFeatures(List<Feature> features) {
    for (final Feature feature : features) {
      if (feature.hasProperty(COPYRIGHTS_KEY)) {
        final String json = feature.getStringProperty(COPYRIGHTS_KEY);
        parseCopyrights(json);
      }
    }
  }

  /**
   * Parses a JSON array string into individual strings and adds each one to
   * {@link #copyrights}, excluding null JSON elements and the {@link #CALVEVEL_NAME} entry.
   */
  public final void parseCopyrights(String json) {
    // json must be a JSON array; any other top-level value fails the cast.
    final JsonArray array = (JsonArray) new JsonParser().parse(json);
    for (final JsonElement element : array) {
      if (element.isJsonNull()) {
        continue;
      }
      final String value = element.getAsString();
      if (!CALVEVEL_NAME.equals(value)) {
        copyrights.add(value);
      }
    }
  }
}
