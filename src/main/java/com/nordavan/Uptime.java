/*
 * A clock that stops in deep sleep and ignores wall-clock changes.
 */
package com.nordavan;

import android.os.SystemClock;

final class Uptime {
  /**
   * Milliseconds since boot.
   */
  static long now() {
    return SystemClock.uptimeMillis();
  }
}
