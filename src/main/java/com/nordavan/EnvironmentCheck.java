/*
 * Answers two questions about where the app runs: whether the app given to ErrorReporter.init is
 * built debuggable, and whether Build values match common emulator signs.
 */
package com.nordavan;

import android.content.pm.ApplicationInfo;
import android.os.Build;

final class EnvironmentCheck {
  /**
   * False until ErrorReporter.init has given the app's context.
   */
  static boolean isDebuggable() {
    return ErrorReporter.appContext != null && (ErrorReporter.appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
  }

  static boolean isEmulator() {
    // Any one match is enough; a HARDWARE of ranchu alone makes this true.
    return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator") || Build.HARDWARE.equals("goldfish") || Build.HARDWARE.equals("ranchu") || Build.PRODUCT.contains("sdk");
  }
}
