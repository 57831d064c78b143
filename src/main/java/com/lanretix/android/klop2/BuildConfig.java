package com.lanretix.android.klop2;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.lanretix.android.klop2";
  public static final String BUILD_TYPE = "release";
  public static final int APP_VERSION_CODE = 1830110;
  public static final String APP_VERSION_NAME = "01.83.01.10";
  public static final boolean PSEUDO_PREINSTALL = false;
  public static final String FLAVOR = "wifiAccess";
}
