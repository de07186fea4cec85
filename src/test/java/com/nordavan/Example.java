package com.nordavan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Every job of the library, as an app uses it, on Robolectric as the Android host:
 * mvn test -Dtest=Example -Durl=http://127.0.0.1:8000/README.md
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
  @Test
  public void run() throws Exception {
    // The device's part: the app's manifest meta-data, a receiver app and Android's crash handler.
    // ErrorReporter keeps the handler in place when its class loads.
    Thread.setDefaultUncaughtExceptionHandler((thread, e) -> System.out.println("previous crash handler: " + thread.getName() + " " + e));
    Application app = RuntimeEnvironment.getApplication();
    Bundle metaData = Device.metaData(app);
    // With DEBUG on, Logger writes to the log and Logger.debug is also reported through LogSink.
    metaData.putBoolean(AppKeys.DEBUG, true);
    metaData.putInt(AppKeys.TIME_LIMIT, 60000);
    metaData.putString(AppKeys.APP_ID, "example-id");
    metaData.putString(AppKeys.APP_KEY, "example-key");
    metaData.putString(AppKeys.APP_NAME, "Example");
    Device.addReportReceiver(app);
    // Sends Robolectric's log output to the console.
    ShadowLog.stream = System.out;

    // The app's part.
    ErrorReporter.init(app);
    Logger.info("a plain log line");
    Logger.debug("a log line that LogSink reports too");
    ErrorReporter.report("example", "a report of the app's own");
    // A null context gives the clock without correction.
    System.out.println("time: " + TimeSync.getTime(app) + ", plain clock: " + TimeSync.getTime(null));
    // Set with -Durl, as the class comment shows.
    String url = System.getProperty("url");
    System.out.println("downloaded " + Downloader.download(url).length + " bytes of " + url);
    System.out.println("headers: " + Downloader.fetchHeaders(url));
    Thread crashing = new Thread(() -> {
      throw new IllegalStateException("an example crash", new ArithmeticException("its cause"));
    }, "example-thread");
    crashing.start();
    // Joined so the crash report is broadcast before the listing below.
    crashing.join();

    for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
      System.out.println("broadcast to " + broadcast.getComponent().flattenToShortString() + ":");
      for (String key : broadcast.getExtras().keySet()) {
        System.out.println("  " + key + " = " + broadcast.getExtras().get(key));
      }
    }
  }
}
