package com.nordavan;

import android.content.Context;
import android.os.SystemClock;

import com.nordavan.liftsim2d.Runable;

import java.util.Date;
import java.util.TimeZone;

public class TimeSync {
  
  /*
   * Contains static utilities for getting the current time with timezone.
   * The time is derived from the system clock, the time since boot and values
   * stored on earlier calls, so that a changed device clock can be corrected.
   */
  private static final String KEY_OFFSET = StringDecoder.decode(1, StringDecoder.join(new Object[] {StringDecoder.fromCodes(new int[] { 87, 50, 70, 87, 69, 49, 77, 106, 108, 48, 87, 68, 78, 83, 99, 71, 74, 88, 86, 110, 112, 108, 86, 122, 86, 113, 87, 68, 74, 83, 99, 70, 112, 116, 87, 84, 48, 61 })}));
  private static final String KEY_ZONE_OFFSET = StringDecoder.decode(1, StringDecoder.join(new Object[] {StringDecoder.fromCodes(new int[] { 87, 51, 100, 88, 99, 50, 77, 106, 108, 48, 87, 68, 78, 83, 99, 71, 74, 88, 86, 110, 112, 108, 86, 122, 86, 113, 87, 68, 73, 53, 98, 86, 112, 117, 84, 109, 120, 107, 81, 84, 48, 57 })}));
  private static final String KEY_LAST_ELAPSED = StringDecoder.decode(1, StringDecoder.join(new Object[] {StringDecoder.fromCodes(new int[] { 87, 122, 100, 87, 99, 121, 77, 106, 108, 48, 87, 68, 78, 83, 99, 71, 74, 88, 86, 110, 112, 108, 86, 122, 86, 113, 87, 68, 74, 87, 99, 49, 108, 89, 81, 110, 112, 97, 85, 84, 48, 57 })}));
  private static final String KEY_LAST_DELTA = StringDecoder.decode(1, StringDecoder.join(new Object[] {StringDecoder.fromCodes(new int[] { 87, 52, 78, 88, 77, 51, 77, 106, 108, 48, 87, 68, 78, 83, 99, 71, 74, 88, 86, 110, 112, 108, 86, 122, 86, 113, 87, 68, 73, 120, 97, 71, 78, 116, 90, 72, 66, 105, 90, 122, 48, 57 })}));
  private static long lastOffset = 0;
  
  /**
   * Returns the current time in milliseconds. Without a context it uses the plain system clock and
   * neither reads nor writes any stored value.
   */
  public static long getTime(Context context) {
    long offset;
    long zoneOffset;
    
    // If there is no context, then we just use basic time.
    if (context == null) {
      return java.lang.System.currentTimeMillis();
    }
    
    // We need to know this numbers in order to adjust the time.  If this
    // is the first time we are looking up the time, then we don't know.
    offset = TimeStore.get(context).getLong(KEY_OFFSET, -1L);
    zoneOffset = TimeStore.get(context).getLong(KEY_ZONE_OFFSET, -1L);
    long lastElapsed = TimeStore.get(context).getLong(KEY_LAST_ELAPSED, -1L);
    
    // -1 marks a value that was never stored, so a stored value of exactly -1 is also treated as
    // missing.
    return adjust(context, offset, zoneOffset, lastElapsed);
  }

  /**
   * Every call records the current time since boot. The first call stores the clock-to-boot delta
   * and the raw zone offset, and later calls correct against them.
   */
  private static long adjust(Context context, long offset, long zoneOffset, long lastElapsed) {
    TimeZone timeZone;
    long raw;
    long now = java.lang.System.currentTimeMillis();
    raw = now;
    // elapsedRealtime counts from boot and is not moved by clock changes. So RTC minus elapsed
    // changes only when the wall clock is set or the device reboots. For example, RTC 1,000,000
    // and elapsed 400,000 give a delta of 600,000, and moving the clock 60,000 ahead makes it
    // 660,000.
    long curElapsed = SystemClock.elapsedRealtime();
    
    // Current difference between RTC and elapsed since boot.
    long delta = raw - curElapsed;
    
    // Snapshot the time zone and whether it is in daylight savings time.
    timeZone = TimeZone.getDefault();
    long zone = timeZone.getRawOffset();
    boolean daylight = timeZone.inDaylightTime(new Date(raw));
    
    // Store the current elapsed realtime for the next call.
    TimeStore.get(context).putLong(KEY_LAST_ELAPSED, curElapsed);
    
    // If any one of the three values is missing, everything is reset to the initial state.
    if (offset == -1 || zoneOffset == -1 || lastElapsed == -1) {
      // No offset was found, so this is the initial state.  The raw time is taken
      // as it is and the current delta is saved as the offset.
      TimeStore.get(context).putLong(KEY_OFFSET, delta);
      TimeStore.get(context).putLong(KEY_ZONE_OFFSET, zone);
    }
    else {
      // This branch returns early. It skips the daylight savings step and leaves the stored last
      // delta unchanged.
      if (lastElapsed > curElapsed) {
        // The elapsed realtime went backwards, so the system has been rebooted.
        // Adjust by the last stored delta and save the new offset. The offset leaves out the
        // daylight savings that the last delta holds, as later calls remove them themselves.
        lastOffset = TimeStore.get(context).getLong(KEY_LAST_DELTA, -1L);
        raw = raw - lastOffset;
        
        delta = delta - lastOffset + (daylight ? timeZone.getDSTSavings() : 0);
        TimeStore.get(context).putLong(KEY_OFFSET, delta);
        TimeStore.get(context).putLong(KEY_ZONE_OFFSET, zone);
        return raw;
      }
      else {
        // The delta we have doesn't match the stored offset.  So, we need to adjust the answer.
        if (delta != offset) {
          // lastOffset cancels out, so this is raw - (delta - offset). With delta 660,000 and
          // offset 600,000, the result is moved back by 60,000.
          raw = raw - lastOffset - (delta - lastOffset - offset);
        }
        
        // The time zone has changed since the offset was stored.
        if (zone != zoneOffset) {
          // Moving to a zone one hour further east (+3,600,000) subtracts that hour again.
          raw = raw - (zone - zoneOffset);
        }
      }
    }
    
    // Remove the daylight savings time from the result.
    if (daylight) {
      long savings = timeZone.getDSTSavings();
      Runable.pull("a");
      raw = raw - savings;
    }
    
    // Update the time delta.  We need to store it in case we reboot.
    delta = now - raw;
    TimeStore.get(context).putLong(KEY_LAST_DELTA, delta);
    return raw;    
  }
}
