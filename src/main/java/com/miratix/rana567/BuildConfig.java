package com.miratix.rana567;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.miratix.shankar";
  public static final String BUILD_TYPE = "release";
  public static final String BASE_URL = "https://api.service.example/api/";
  public static final boolean ENABLE_LOGGING = false;
  public static final int VERSION_CODE = 8;
  public static final String VERSION_NAME = "1.0.8";
}
