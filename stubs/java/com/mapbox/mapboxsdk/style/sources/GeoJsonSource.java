package com.mapbox.mapboxsdk.style.sources;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.Geometry;
import com.mapbox.geojson.GeometryAdapterFactory;
import com.mapbox.geojson.gson.GeoJsonAdapterFactory;
import com.mapbox.mapboxsdk.style.expressions.Expression;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Mapbox Maps SDK 9.2.1 GeoJsonSource, whose data live in the native
 * libmapbox-gl, which can't load here. It keeps the features in Java and gives them back in
 * querySourceFeatures; the filter is not evaluated.
 */
public class GeoJsonSource extends Source {

  private final List<Feature> features = new ArrayList<>();
  @Nullable
  private String uri;

  public GeoJsonSource(String id) {
    super(id);
  }

  /**
   * The options are ignored here, while the SDK applies them to the source.
   */
  public GeoJsonSource(String id, GeoJsonOptions options) {
    super(id);
  }

  public GeoJsonSource(String id, String geoJson) {
    super(id);
    setGeoJson(geoJson);
  }

  /**
   * Only the URI string is kept and nothing is fetched, so querySourceFeatures stays empty,
   * whereas the SDK loads the GeoJSON from that URI.
   */
  public GeoJsonSource(String id, URI uri) {
    super(id);
    this.uri = uri.toString();
  }

  public GeoJsonSource(String id, FeatureCollection features) {
    super(id);
    setGeoJson(features);
  }

  public GeoJsonSource(String id, FeatureCollection features, GeoJsonOptions options) {
    this(id, features);
  }

  public GeoJsonSource(String id, Feature feature) {
    super(id);
    setGeoJson(feature);
  }

  public GeoJsonSource(String id, Feature feature, GeoJsonOptions options) {
    this(id, feature);
  }

  public GeoJsonSource(String id, Geometry geometry) {
    super(id);
    setGeoJson(geometry);
  }

  public void setGeoJson(@Nullable Feature feature) {
    setFeatures(feature == null ? Collections.<Feature>emptyList() : Collections.singletonList(feature));
  }

  public void setGeoJson(@Nullable Geometry geometry) {
    setGeoJson(geometry == null ? null : Feature.fromGeometry(geometry));
  }

  public void setGeoJson(@Nullable FeatureCollection featureCollection) {
    setFeatures(featureCollection == null || featureCollection.features() == null
        ? Collections.<Feature>emptyList() : featureCollection.features());
  }

  /** Takes a FeatureCollection, a Feature or a bare geometry. */
  public void setGeoJson(String json) {
    JsonObject object = JsonParser.parseString(json).getAsJsonObject();
    String type = object.get("type").getAsString();
    if ("FeatureCollection".equals(type)) {
      setGeoJson(FeatureCollection.fromJson(json));
    } else if ("Feature".equals(type)) {
      setGeoJson(Feature.fromJson(json));
    } else {
      setGeoJson(new com.google.gson.GsonBuilder()
          .registerTypeAdapterFactory(GeoJsonAdapterFactory.create())
          .registerTypeAdapterFactory(GeometryAdapterFactory.create())
          .create().fromJson(json, Geometry.class));
    }
  }

  private synchronized void setFeatures(List<Feature> newFeatures) {
    features.clear();
    features.addAll(newFeatures);
  }

  /**
   * This only stores the string: nothing is loaded, and the features set before stay in place.
   */
  public void setUri(String uri) {
    this.uri = uri;
  }

  @Nullable
  public String getUri() {
    return uri;
  }

  @NonNull
  public synchronized List<Feature> querySourceFeatures(@Nullable Expression filter) {
    return new ArrayList<>(features);
  }
}
