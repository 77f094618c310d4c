package com.dalleria.oneaccessex;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dalleria.oneaccessex";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1000102;
  public static final String VERSION_NAME = "1.0.1";
}
