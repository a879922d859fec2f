package com.midera.motorworldcarfactory;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.midera.motorworlddinofactory";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "dino";
  public static final int VERSION_CODE = 302;
  public static final String VERSION_NAME = "1.4.1";
  public static final boolean SANDBOX = false;
}
