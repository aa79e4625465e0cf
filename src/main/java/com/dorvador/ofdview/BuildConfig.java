package com.dorvador.ofdview;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String LIBRARY_PACKAGE_NAME = "com.dorvador.ofdview";
  /**
   * @deprecated APPLICATION_ID is misleading in libraries. For the library package name use LIBRARY_PACKAGE_NAME
   */
  @Deprecated
  public static final String APPLICATION_ID = "com.dorvador.ofdview";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "ofdAndPdfSupport";
  public static final int VERSION_CODE = 3;
  public static final String VERSION_NAME = "3.0";

  public static final boolean READ_ONLY = false;
  public static final int OPERATE_UI = 0;
  public static final String INVALID = "";
    public static final boolean LICENSEINFO = true;


  public static final String SUWLL_VIEW_VERSION_NAME = "3.0_20230104";
}
