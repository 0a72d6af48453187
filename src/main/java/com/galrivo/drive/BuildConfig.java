package com.galrivo.drive;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.galrivo.drive";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 2025060401;
  public static final String VERSION_NAME = "3.11";
  public static final String OAK = "YOUR_APP_KEY";
  public static final String UTSVersion = "41333932304630";
}
