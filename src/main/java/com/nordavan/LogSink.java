package com.nordavan;

import android.content.Context;

import com.interfaces.IDebapp;

import org.json.JSONObject;

/**
 * The default debug app: it adds nothing to a report, and hands Logger's messages on as reports
 * tagged with their level.
 */
final class LogSink implements IDebapp {
  @Override
  public void prepareAppData(Context context, JSONObject payload) {
  }

  @Override
  public JSONObject prepareAppConfig(Context context) {
    // Null, so reports from this default carry no config extra.
    return null;
  }

  /**
   * The message becomes a report whose type is the level name, as "info".
   */
  static void info(String msg) {
    ErrorReporter.report("info", msg);
  }

  static void warn(String msg) {
    ErrorReporter.report("warn", msg);
  }

  static void error(String msg) {
    ErrorReporter.report("error", msg);
  }
}
