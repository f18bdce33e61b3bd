package com.fendebex.puzzle;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.fendebex.puzzle";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "cn";
  public static final int VERSION_CODE = 6;
  public static final String VERSION_NAME = "1.0.3";
}
