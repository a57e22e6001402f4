package com.drarilia.lingtong;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.drarilia.lingtong";
  public static final String BUILD_TYPE = "debug";
  public static final String VERSION_NAME = "4.0.4";
  public static final int VERSION_CODE = 64;
}
