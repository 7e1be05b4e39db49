package com.mapbox.base.common.logger.model;

/**
 * Stand-in for the Mapbox base logger's Tag, of the native navigator libraries' module, which is not served: the
 * text given.
 */
public final class Tag {

  public final String text;

  public Tag(String text) {
    this.text = text;
  }

  @Override
  public String toString() {
    return text;
  }
}
