package com.nordavan;

import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The settings are the app's manifest meta-data. Before ErrorReporter.init every value is its
 * default.
 */
final class DebugConfig {
  /**
   * Reads the manifest on every call, so a later meta-data change is seen at once; a missing
   * bundle, key or package gives defaultValue.
   */
  static Object getValue(String key, Object defaultValue) {
    if (ErrorReporter.appContext == null) {
      return defaultValue;
    }
    try {
      Bundle metaData = ErrorReporter.appContext.getPackageManager().getApplicationInfo(ErrorReporter.appContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
      return metaData != null && metaData.containsKey(key) ? metaData.get(key) : defaultValue;
    }
    catch (PackageManager.NameNotFoundException ex) {
      return defaultValue;
    }
  }

  static boolean isEnabled() {
    return (Boolean) getValue(AppKeys.DEBUG, false);
  }

  static boolean getState() {
    return isEnabled();
  }

  /**
   * The time limit in milliseconds.
   */
  static int getTimeLimit() {
    // Gives 0 when absent; a non-integer entry throws ClassCastException.
    return (Integer) getValue(AppKeys.TIME_LIMIT, 0);
  }
}
