package com.nordavan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import java.lang.reflect.Field;

/**
 * The device's part for the tests and the example: the app's manifest meta-data, a receiver app
 * for the report action, and a fresh start of the library for each Robolectric application.
 */
final class Device {
  static Bundle metaData(Application app) {
    Bundle metaData = new Bundle();
    // Replaces the package's bundle; later puts into the returned one are seen, since DebugConfig
    // reads it on every call.
    shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
    return metaData;
  }

  static void addReportReceiver(Application app) throws ReflectiveOperationException {
    // Read by reflection so the receiver matches exactly the action ErrorReporter sends.
    Field action = ErrorReporter.class.getDeclaredField("ACTION_REPORT");
    action.setAccessible(true);
    ResolveInfo receiver = new ResolveInfo();
    receiver.activityInfo = new ActivityInfo();
    receiver.activityInfo.packageName = "com.example.receiver";
    receiver.activityInfo.name = "com.example.receiver.ReportReceiver";
    shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent((String) action.get(null)), receiver);
  }

  /**
   * ErrorReporter keeps its first context in a static field, which outlives each test's
   * application.
   */
  static void start(Application app) {
    // Cleared first, or init would keep the previous test's context.
    ErrorReporter.appContext = null;
    ErrorReporter.init(app);
  }
}
