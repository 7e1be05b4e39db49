/*
 * Java handle on a native decoder that either wraps an existing native pointer in peer or asks
 * native code to initialize itself from a base cache. After that, decode passes the encoded
 * strings and a standard to native code, which reports its results through the callback.
 */
package com.mapbox.navigator;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Decodes OpenLR strings into locations.
 */
public class OpenLRDecoder {
  static {
    // Runs once when the class loads, before any constructor or native method in it can be
    // reached.
    NavNativeStaticInitializer.loadRequiredDependencies();
  }

  public long peer;

  public OpenLRDecoder(long ptr) {
    peer = ptr;
  }

  /**
   * Initialize decoder with base cache.
   */
  public OpenLRDecoder(@NonNull CacheHandle baseCache) {
    this.initialize(this, baseCache);
  }

  private native void initialize(OpenLRDecoder self,
                                 @NonNull CacheHandle baseCache);

  /**
   * Decode OpenLR strings into locations.
   */
  public native void decode(@NonNull List<String> encodedLocations,
                            @NonNull Standard standard, @NonNull DecodeCallback callback);

  @Override
  public native void finalize() throws Throwable;

}
