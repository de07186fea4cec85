package com.nordavan;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TimeSyncTest {
  private final Application app = RuntimeEnvironment.getApplication();

  private static void assertNear(long expected, long actual) {
    // One second of slack for time passing between the two reads.
    assertTrue(expected + " ~ " + actual, Math.abs(expected - actual) < 1000);
  }

  @Test
  public void aChangedClockIsCorrectedAgainstTheStoredOffset() {
    // UTC has no daylight time, so no savings enter the result.
    TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    assertNear(System.currentTimeMillis(), TimeSync.getTime(app));
    // An hour passes since boot while the wall clock stands still, as when it is set back.
    SystemClock.sleep(3600000);

    // The stored offset adds the hour that the wall clock missed.
    assertNear(System.currentTimeMillis() + 3600000, TimeSync.getTime(app));
  }

  @Test
  public void afterARebootInDaylightTimeTheSavingsAreRemovedOnce() throws Exception {
    // Whichever of the two is in daylight time today.
    TimeZone zone = TimeZone.getTimeZone("Australia/Sydney");
    if (!zone.inDaylightTime(new Date())) {
      zone = TimeZone.getTimeZone("America/New_York");
    }
    TimeZone.setDefault(zone);
    long savings = zone.getDSTSavings();
    assertNear(System.currentTimeMillis() - savings, TimeSync.getTime(app));
    // A reboot: the time since boot is below the one stored on the last call.
    Field lastElapsed = TimeSync.class.getDeclaredField("KEY_LAST_ELAPSED");
    lastElapsed.setAccessible(true);
    // Long.MAX_VALUE is above any time since boot, so the next call sees a reboot.
    TimeStore.get(app).putLong((String) lastElapsed.get(null), Long.MAX_VALUE);
    assertNear(System.currentTimeMillis() - savings, TimeSync.getTime(app));

    // A second call gives the same time, so the savings are taken off only once.
    assertNear(System.currentTimeMillis() - savings, TimeSync.getTime(app));
  }

  @Test
  public void withoutAContextTheClockIsPlain() {
    assertNear(System.currentTimeMillis(), TimeSync.getTime(null));
  }
}
