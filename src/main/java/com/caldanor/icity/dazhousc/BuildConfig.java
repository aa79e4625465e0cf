package com.caldanor.icity.dazhousc;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.caldanor.icity.dazhousc";
  public static final String BUILD_TYPE = "release";
  // Field from product flavor: dazhou
  public static final String FLAVOR = "dazhou";
  public static final int VERSION_CODE = 50;
  public static final String VERSION_NAME = "3.6.2";
}
