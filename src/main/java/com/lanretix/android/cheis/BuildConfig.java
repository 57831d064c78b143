package com.lanretix.android.cheis;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final boolean DEBUG_CONFIG = false;
  public static final boolean FEATURE_DISABLED = false;
  public static final boolean TEST_SERVER = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.lanretix.android.cheis";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "wifiAccess";
  public static final int APP_VERSION_CODE = 550410;
  public static final String APP_VERSION_NAME = "55.04.10";
}
