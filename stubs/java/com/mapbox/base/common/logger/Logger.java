package com.mapbox.base.common.logger;

import android.util.Log;

import com.mapbox.base.common.logger.model.Message;
import com.mapbox.base.common.logger.model.Tag;

/**
 * Stand-in for the Mapbox base Logger of the native navigator libraries' module, which is not served: it writes to
 * the Android log.
 */
public class Logger {

  public void e(Tag tag, Message message) {
    Log.e(tag.text, message.text);
  }
}
