package com.interfaces;

import android.content.Context;

import org.json.JSONObject;

/**
 * A debug app that adds its own data and config to every report that ErrorReporter sends.
 */
public interface IDebapp {
  /**
   * Adds this app's entries to payload in place; the method returns nothing.
   */
  void prepareAppData(Context context, JSONObject payload);

  /**
   * A null result means no config extra is attached.
   */
  JSONObject prepareAppConfig(Context context);
}
