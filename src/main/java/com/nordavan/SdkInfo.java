package com.nordavan;

/**
 * SDK_VERSION goes into every report's payload, as ErrorReporterTest checks.
 */
final class SdkInfo {
  /**
   * The version name of version code 8.
   */
  static final String SDK_VERSION = "1.8";
}
