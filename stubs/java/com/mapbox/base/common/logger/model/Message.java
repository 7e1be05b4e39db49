package com.mapbox.base.common.logger.model;

/**
 * Stand-in for the Mapbox base logger's Message, of the native navigator libraries' module, which is not served: the
 * text given.
 */
public final class Message {

  public final String text;

  public Message(String text) {
    this.text = text;
  }

  @Override
  public String toString() {
    return text;
  }
}
