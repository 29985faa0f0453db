package com.miralin.launchnavigation;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.maps.plus";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "mapsPlus";
  public static final int VERSION_CODE = 54;
  public static final String VERSION_NAME = "1.50";
}
