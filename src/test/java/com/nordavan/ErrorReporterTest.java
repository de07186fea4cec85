/*
 * Tests ErrorReporter on Robolectric. Before each test the app gets fresh manifest meta-data and
 * the library is restarted, and each test then reads the broadcasts Robolectric recorded. The
 * tests cover a thread crash that is both reported and handed to the earlier handler, the extras
 * and payload of a plain report, that no broadcast goes out when no receiver resolves, and the
 * payload flag for the time limit.
 */
package com.nordavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ErrorReporterTest {
  /** The payload's key for whether the time since the baseline is within the limit. */
  private static final String WITHIN_LIMIT = StringDecoder.fromCodes(new int[] { 99, 115, 83, 50, 82, 114, 76, 109, 49, 118, 90, 71, 85, 117, 99, 50, 108, 115, 90, 87, 53, 48 });

  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * Saved before each test so tearDown puts the default crash handler back for later tests.
   */
  private final Thread.UncaughtExceptionHandler jvmHandler = Thread.getDefaultUncaughtExceptionHandler();
  private Bundle metaData;

  @Before
  public void setUp() {
    // Later puts into this bundle take effect at once, since DebugConfig reads the meta-data on
    // every call.
    metaData = Device.metaData(app);
    Device.start(app);
  }

  @After
  public void tearDown() {
    Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
  }

  private List<Intent> sent() {
    return shadowOf(app).getBroadcastIntents();
  }

  @Test
  public void crashOnAThreadIsReportedAndPassedOn() throws Exception {
    Device.addReportReceiver(app);
    Throwable[] previous = new Throwable[1];
    // Replaces the handler that ErrorReporter passes crashes on to, so the test can check that the
    // same Throwable arrives.
    ErrorReporter.defaultHandler = (thread, e) -> previous[0] = e;
    RuntimeException crash = new RuntimeException("outer", new IllegalStateException("inner"));
    Thread thread = new Thread(() -> {
      throw crash;
    }, "worker");
    thread.start();
    // The uncaught handler runs on the worker before it ends, so after join the broadcast is
    // already recorded.
    thread.join();

    assertSame(crash, previous[0]);
    assertEquals(1, sent().size());
    String report = sent().get(0).getStringExtra(ErrorReporter.EXTRA_MESSAGE);
    new JSONObject(report);
    assertTrue(report.contains("worker"));
    assertTrue(report.contains("outer"));
    assertTrue(report.contains("inner"));
  }

  @Test
  public void reportSendsTagDataAndPayloadWithTheAppBlock() throws Exception {
    Device.addReportReceiver(app);
    metaData.putString(AppKeys.APP_ID, "app-id");
    metaData.putString(AppKeys.APP_KEY, "app-key");
    metaData.putString(AppKeys.APP_NAME, "app-name");
    ErrorReporter.report("tag", "data");

    assertEquals(1, sent().size());
    Intent report = sent().get(0);
    assertEquals("com.example.receiver", report.getComponent().getPackageName());
    assertEquals("tag", report.getStringExtra(ErrorReporter.EXTRA_TYPE));
    assertEquals("data", report.getStringExtra(ErrorReporter.EXTRA_MESSAGE));
    assertFalse(report.hasExtra(ErrorReporter.EXTRA_CONFIG));
    String payload = report.getStringExtra(ErrorReporter.EXTRA_PAYLOAD);
    for (String value : new String[] { app.getPackageName(), AppIdentity.id, SdkInfo.SDK_VERSION, "app-id", "app-key", "app-name" }) {
      // Each value is matched as a quoted JSON string, so a piece of a longer value does not
      // count.
      assertTrue(value, payload.contains('"' + value + '"'));
    }

    // With one of the three values blank there is no id/key/name block.
    metaData.putString(AppKeys.APP_NAME, " ");
    ErrorReporter.report("tag", "data");
    assertFalse(sent().get(1).getStringExtra(ErrorReporter.EXTRA_PAYLOAD).contains("app-id"));
  }

  @Test
  public void nothingIsSentWithoutAReceiver() {
    ErrorReporter.report("tag", "data");

    // Without Device.addReportReceiver nothing resolves the report action, so nothing is recorded.
    assertTrue(sent().isEmpty());
  }

  @Test
  public void payloadTellsWhetherTheTimeSinceTheBaselineIsWithinTheLimit() throws Exception {
    Device.addReportReceiver(app);
    // With a 5000 ms limit, the report about 1000 ms after the first is within it, and the one
    // about 11000 ms after is past it.
    metaData.putInt(AppKeys.TIME_LIMIT, 5000);
    ErrorReporter.report("tag", "baseline");
    // SystemClock.sleep moves Robolectric's clock forward without really waiting.
    SystemClock.sleep(1000);
    ErrorReporter.report("tag", "within");
    SystemClock.sleep(10000);
    ErrorReporter.report("tag", "past");

    assertTrue(new JSONObject(sent().get(1).getStringExtra(ErrorReporter.EXTRA_PAYLOAD)).getBoolean(WITHIN_LIMIT));
    assertFalse(new JSONObject(sent().get(2).getStringExtra(ErrorReporter.EXTRA_PAYLOAD)).getBoolean(WITHIN_LIMIT));
  }
}
