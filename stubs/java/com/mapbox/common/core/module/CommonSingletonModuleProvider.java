package com.mapbox.common.core.module;

import com.mapbox.base.common.logger.Logger;
import com.mapbox.common.HttpServiceInterface;

/**
 * Stand-in for the Mapbox common module provider of the native navigator libraries, which are not served: one HTTP
 * service and one logger for the process.
 */
public final class CommonSingletonModuleProvider {

  private static final HttpServiceInterface HTTP_SERVICE = new HttpServiceInterface() {
  };
  private static final Logger LOGGER = new Logger();

  private CommonSingletonModuleProvider() {
  }

  public static HttpServiceInterface getHttpServiceInstance() {
    return HTTP_SERVICE;
  }

  public static Logger getLoggerInstance() {
    return LOGGER;
  }
}
