package com.nordavan;

import java.util.UUID;

/**
 * Identifies this run of the app: made once per process.
 */
final class AppIdentity {
  /**
   * Random and made at class load, so it differs on every process run.
   */
  static final String id = UUID.randomUUID().toString();
}
