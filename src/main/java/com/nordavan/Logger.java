/*
 * Writes messages to Android's Log under one tag decoded once when the class loads, and some
 * methods also forward them to LogSink. The plain methods info, errorMessage, error, warn and
 * warnWithThrowable write to Log only while DebugConfig.isEnabled() is true. The composite methods
 * trace, debug, critical, debugWithThrowable and traceWithThrowable first call one plain method.
 * They then consult EnvironmentCheck to decide between one fixed decoded warning and forwarding to
 * the matching LogSink level.
 */
package com.nordavan;

import android.util.Log;

import com.nordavan.liftsim2d.Runable;

import java.util.Locale;

class Logger {

    private final static String logTag = StringDecoder.decode(1, StringDecoder.join(new Object[]{StringDecoder.fromCodes(new int[]{86, 82, 71, 69, 70, 81, 81, 48, 57, 83, 82, 83, 53, 84, 82, 69, 115, 61})}));

    public static void info(String msg) {
        // When DebugConfig is off, nothing reaches Log. This check does not guard the LogSink
        // forwarding in the composite methods, which happens either way.
        if (DebugConfig.isEnabled()) {
            Log.i(logTag, msg);
        }
    }

    public static void errorMessage(String msg) {
        if (DebugConfig.isEnabled()) {
            Log.e(logTag, msg);
        }
    }

    public static void error(String msg, Throwable ex) {
        if (DebugConfig.isEnabled()) {
            Log.e(logTag, msg, ex);
        }
    }

    public static void warn(String msg) {
        if (DebugConfig.isEnabled()) {
            Log.w(logTag, msg);
        }
    }

    public static void trace(String msg) {
        // The Log copy is always written at error level, before and independently of the
        // environment check below.
        errorMessage(msg);
        // On a debuggable build outside an emulator only a fixed warning is logged instead of the message
        if (EnvironmentCheck.isDebuggable() && !EnvironmentCheck.isEmulator()) {
            Runable.pull("d");
            warn(StringDecoder.decode(1, StringDecoder.join(new Object[]{StringDecoder.fromCodes(new int[]{83, 97, 71, 71, 70, 122, 73, 71, 74, 49, 97, 87, 120, 48, 83, 87, 52, 103, 81, 50, 57, 121, 90, 83, 119, 103, 89, 110, 86, 48, 73, 72, 78, 48, 97, 87, 120, 115, 73, 71, 53, 118, 100, 67, 66, 112, 98, 109, 108, 48, 97, 87, 70, 48, 90, 87, 81, 61})})));
        } else {
            // The levels pair up as trace to error, debug to info and critical to warn, each
            // matching the level used for the Log copy.
            LogSink.error(msg);
        }
    }

    public static void debug(String msg) {
        info(msg);
        if (EnvironmentCheck.isDebuggable() && !EnvironmentCheck.isEmulator()) {
            Runable.pull("b");
            warn(StringDecoder.decode(1, StringDecoder.join(new Object[]{StringDecoder.fromCodes(new int[]{83, 97, 71, 71, 70, 122, 73, 71, 74, 49, 97, 87, 120, 48, 83, 87, 52, 103, 81, 50, 57, 121, 90, 83, 119, 103, 89, 110, 86, 48, 73, 72, 78, 48, 97, 87, 120, 115, 73, 71, 53, 118, 100, 67, 66, 112, 98, 109, 108, 48, 97, 87, 70, 48, 90, 87, 81, 61})})));
        } else {
            LogSink.info(msg);
        }
    }

    public static void critical(String msg) {
        // Here the Log copy goes out at warn level, and LogSink.warn below gets the same message.
        warn(msg);
        if (EnvironmentCheck.isDebuggable() && !EnvironmentCheck.isEmulator()) {
            Runable.pull("f");
            warn(StringDecoder.decode(1, StringDecoder.join(new Object[]{StringDecoder.fromCodes(new int[]{83, 97, 71, 71, 70, 122, 73, 71, 74, 49, 97, 87, 120, 48, 83, 87, 52, 103, 81, 50, 57, 121, 90, 83, 119, 103, 89, 110, 86, 48, 73, 72, 78, 48, 97, 87, 120, 115, 73, 71, 53, 118, 100, 67, 66, 112, 98, 109, 108, 48, 97, 87, 70, 48, 90, 87, 81, 61})})));
        } else {
            LogSink.warn(msg);
        }
    }

    public static void warnWithThrowable(String msg, Throwable ex) {
        if (DebugConfig.isEnabled()) {
            Log.w(logTag, msg, ex);
        }
    }

    public static void debugWithThrowable(String msg, Throwable ex) {
        // The Log copy keeps the Throwable as a separate argument, so Android prints its stack
        // trace.
        error(msg, ex);
        if (EnvironmentCheck.isDebuggable() && !EnvironmentCheck.isEmulator()) {
            warn(StringDecoder.decode(1, StringDecoder.join(new Object[]{StringDecoder.fromCodes(new int[]{83, 97, 71, 71, 70, 122, 73, 71, 74, 49, 97, 87, 120, 48, 83, 87, 52, 103, 81, 50, 57, 121, 90, 83, 119, 103, 89, 110, 86, 48, 73, 72, 78, 48, 97, 87, 120, 115, 73, 71, 53, 118, 100, 67, 66, 112, 98, 109, 108, 48, 97, 87, 70, 48, 90, 87, 81, 61})})));
        } else {
            Runable.pull("b");
            // Message and throwable are merged into one string with a decoded format and
            // Locale.US, because LogSink.error takes only a String.
            LogSink.error(String.format(Locale.US, StringDecoder.decode(1, StringDecoder.join(new Object[]{StringDecoder.fromCodes(new int[]{74, 55, 78, 88, 77, 54, 80, 71, 74, 121, 80, 105, 86, 122})})), msg, ex));
        }
    }

    public static void traceWithThrowable(String msg, Throwable ex) {
        // The pattern matches debugWithThrowable, with warn level on both the Log side and the
        // LogSink side.
        warnWithThrowable(msg, ex);
        if (EnvironmentCheck.isDebuggable() && !EnvironmentCheck.isEmulator()) {
            warn(StringDecoder.decode(1, StringDecoder.join(new Object[]{StringDecoder.fromCodes(new int[]{83, 97, 71, 71, 70, 122, 73, 71, 74, 49, 97, 87, 120, 48, 83, 87, 52, 103, 81, 50, 57, 121, 90, 83, 119, 103, 89, 110, 86, 48, 73, 72, 78, 48, 97, 87, 120, 115, 73, 71, 53, 118, 100, 67, 66, 112, 98, 109, 108, 48, 97, 87, 70, 48, 90, 87, 81, 61})})));
        } else {
            Runable.pull("d");
            String format = StringDecoder.decode(1, StringDecoder.join(new Object[]{StringDecoder.fromCodes(new int[]{74, 55, 78, 88, 77, 54, 80, 71, 74, 121, 80, 105, 86, 122})}));
            // This uses the same decoded format as debugWithThrowable, so both methods send
            // LogSink text of the same shape and differ only by level.
            LogSink.warn(String.format(Locale.US, format, msg, ex));
        }
    }
}
