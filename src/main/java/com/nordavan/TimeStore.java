package com.nordavan;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Long values kept in the app's SharedPreferences, with the baseline of the reports' time limit.
 */
final class TimeStore {
  private static final String PREFERENCES = "com.nordavan.time";
  private static final String KEY_BASELINE = "baseline";
  private final Context context;
  private final SharedPreferences preferences;

  /**
   * Every instance opens the same private file, so values are shared between instances.
   */
  private TimeStore(Context context) {
    this.context = context;
    preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
  }

  static TimeStore get(Context context) {
    return new TimeStore(context);
  }

  long getLong(String key, long defaultValue) {
    return preferences.getLong(key, defaultValue);
  }

  void putLong(String key, long value) {
    // apply writes to disk later, but the next read already sees the value.
    preferences.edit().putLong(key, value).apply();
  }

  boolean hasRealTime() {
    return preferences.contains(KEY_BASELINE);
  }

  /**
   * The first call records the corrected clock as the baseline.
   */
  long getBaseline() {
    // Stored once and never overwritten, so the time limit counts from the first call.
    if (!hasRealTime()) {
      putLong(KEY_BASELINE, TimeSync.getTime(context));
    }
    return getLong(KEY_BASELINE, 0L);
  }
}
