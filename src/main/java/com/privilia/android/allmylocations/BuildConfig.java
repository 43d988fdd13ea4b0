package com.privilia.android.allmylocations;

/** Automatic generated build parameters for Gradle to reference in the code */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.privilia.android.allmylocations";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.5";
  public static final int VERSION_CODE = 24;
}
