package com.mapbox.navigator;

import androidx.annotation.NonNull;

/**
 * A structure that provides a SKU token.
 */
public abstract class SkuTokenSource {
  public long peer = 0;

  /**
   * Subclasses must return a non-null token.
   */
  @NonNull
  public abstract String getToken();

  /**
   * finalize is native. peer starts at zero.
   */
  @Override
  public native void finalize() throws Throwable;
}
