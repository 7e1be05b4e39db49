package com.calvevel.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.calvevel.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "forApp";
  public static final int VERSION_CODE = 22040411;
  public static final String VERSION_NAME = "6.2209.4.22040411";

  public static final String APP_PLATFORM = "PROD";

  public static final String PHONE_PROVIDER_PARTNER = "";
  public static final Boolean PRIVACY_CONSENT = null;

  public static final String APPCENTER_TOKEN = "APPCENTER_TOKEN_PLACEHOLDER";
}
