package com.renreria.mobile;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.renreria.mobile";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 900000;
  public static final String VERSION_NAME = "9.0.0";
}
