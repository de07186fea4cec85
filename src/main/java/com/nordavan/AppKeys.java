package com.nordavan;

/**
 * Names of the app's manifest meta-data entries that DebugConfig reads.
 */
final class AppKeys {
  static final String APP_ID = "com.nordavan.APP_ID";
  static final String APP_KEY = "com.nordavan.APP_KEY";
  static final String APP_NAME = "com.nordavan.APP_NAME";
  /**
   * DebugConfig casts DEBUG to Boolean and TIME_LIMIT to Integer; other types throw.
   */
  static final String DEBUG = "com.nordavan.DEBUG";
  static final String TIME_LIMIT = "com.nordavan.TIME_LIMIT";
}
