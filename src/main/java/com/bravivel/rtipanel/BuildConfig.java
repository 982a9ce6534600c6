package com.bravivel.rtipanel;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.bravivel.rtipanel";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "PlayStore";
  public static final int VERSION_CODE = 82;
  public static final String VERSION_NAME = "2.1.37";
  public static final String VARIANT = "PlayStore";
}
