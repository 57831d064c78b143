package com.lanretix.android.klop;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.lanretix.android.klop";
  public static final String BUILD_TYPE = "release";
  public static final int APP_VERSION_CODE = 22047;
  public static final String APP_VERSION_NAME = "02.20.47b";
  public static final boolean USE_FGSERVICE = true;
  public static final String FLAVOR_environment = "Product";
  public static final String FLAVOR_serviceApp = "wifiAccess";
  public static final String FLAVOR = "ProductWifiAccess";
}
