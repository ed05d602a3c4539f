package com.renlara.internal;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.renlara.ddtnew";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "5.8.0";
  public static final boolean LOG_DEBUG = true;
  public static final String PRODUCT_ID = "com.ddtdmx.item1";
  public static final String SDK_BUILD_NAME = "7road";
}
