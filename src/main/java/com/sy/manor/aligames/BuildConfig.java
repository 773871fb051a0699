package com.sy.manor.aligames;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.sy.manor.aligames";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 21015;
  public static final String VERSION_NAME = "2.10.15";
}
