package com.mapbox.mapboxsdk.style.sources;

/**
 * Stand-in for the Mapbox Maps SDK 9.2.1 VectorSource: a style's vector tiles, kept by id and URI
 * as the native libmapbox-gl that fetches and draws them can't load here.
 */
public class VectorSource extends Source {

  private final String uri;

  public VectorSource(String id, String uri) {
    super(id);
    this.uri = uri;
  }

  public String getUri() {
    return uri;
  }
}
