package com.mapbox.common;

/**
 * Stand-in for the Mapbox common HttpServiceFactory of the native navigator libraries, which are not served: it
 * keeps the HTTP service that the user defined.
 */
public final class HttpServiceFactory {

  private static HttpServiceInterface instance;

  private HttpServiceFactory() {
  }

  public static HttpServiceInterface getInstance() {
    return instance;
  }

  public static void setUserDefined(HttpServiceInterface service) {
    instance = service;
  }
}
