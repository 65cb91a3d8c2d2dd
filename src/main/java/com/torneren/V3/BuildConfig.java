package com.torneren.V3;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.torneren.V3.cdd";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "CDD_mini";
  public static final int VERSION_CODE = 30500;
  public static final String VERSION_NAME = "3.5.0";
  public static final boolean LOG_ENABLED = false;
}
