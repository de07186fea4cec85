/*
 * Tests Logger through Robolectric's ShadowLog and recorded broadcasts, after setting up fresh
 * meta-data, a report receiver and a restarted ErrorReporter. The tests show that a level writes
 * to the log only while the DEBUG meta-data is true, and that debug both logs and sends an info
 * report. They also show that traceWithThrowable in a debuggable app outside an emulator logs the
 * message and a plain warning and sends nothing.
 */
package com.nordavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private Bundle metaData;

  /** What Logger wrote, under its own tag. */
  private static List<ShadowLog.LogItem> logged() throws ReflectiveOperationException {
    // The tag is read by reflection from Logger's logTag field, so the test follows whatever tag
    // Logger uses.
    Field tag = Logger.class.getDeclaredField("logTag");
    tag.setAccessible(true);
    return ShadowLog.getLogsForTag((String) tag.get(null));
  }

  @Before
  public void setUp() throws Exception {
    metaData = Device.metaData(app);
    Device.addReportReceiver(app);
    Device.start(app);
  }

  @Test
  public void levelsWriteToTheLogOnlyWhenTheDebugSwitchIsOn() throws Exception {
    // Logged before DEBUG is set, so only the second call may appear; the switch is read again on
    // every call.
    Logger.info("hidden");
    metaData.putBoolean(AppKeys.DEBUG, true);
    Logger.info("shown");

    List<ShadowLog.LogItem> logs = logged();
    assertEquals(1, logs.size());
    assertEquals(Log.INFO, logs.get(0).type);
    assertEquals("shown", logs.get(0).msg);
  }

  @Test
  public void combinedMethodReportsThroughLogSink() throws Exception {
    metaData.putBoolean(AppKeys.DEBUG, true);
    Logger.debug("message");

    assertEquals("message", logged().get(0).msg);
    Intent report = shadowOf(app).getBroadcastIntents().get(0);
    assertEquals("info", report.getStringExtra(ErrorReporter.EXTRA_TYPE));
    assertEquals("message", report.getStringExtra(ErrorReporter.EXTRA_MESSAGE));
  }

  @Test
  public void debuggableAppOutsideAnEmulatorLogsOnlyTheWarning() throws Exception {
    metaData.putBoolean(AppKeys.DEBUG, true);
    // Sets the flag that EnvironmentCheck.isDebuggable checks.
    app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
    Logger.traceWithThrowable("message", new Exception());

    assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    List<ShadowLog.LogItem> logs = logged();
    assertEquals(2, logs.size());
    assertEquals("message", logs.get(0).msg);
    assertEquals(Log.WARN, logs.get(1).type);
    // The warning carries no Throwable even though one was passed in.
    assertNull(logs.get(1).throwable);
  }
}
