/*
 * Turns an uncaught exception into a JSON report, hands it to ErrorReporter, and then passes the
 * crash on to the handler that was in place before. The report holds one object describing the
 * crashing thread and an array with one entry per exception in the cause chain, each with its
 * stack frames and messages. It reads ErrorReporter.reporting so that no new report is built while
 * one is being sent. In both branches the crash ends up at ErrorReporter.defaultHandler.
 */
package com.nordavan;

import com.nordavan.liftsim2d.Runable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Installed as the process-wide default handler by ErrorReporter.init.
 */
final class CrashHandler implements Thread.UncaughtExceptionHandler {
  @Override
  public void uncaughtException(Thread t, Throwable e) {
    // A crash while a report is being sent goes straight to the
    // previous handler.
    if (ErrorReporter.reporting) {
      ErrorReporter.defaultHandler.uncaughtException(t, e);
    }
    else {
      // Any exception thrown while the report is built or sent is caught below, so the crash still
      // reaches the earlier handler afterwards.
      try {
        JSONObject report = new JSONObject();
        
        JSONObject tdata = new JSONObject();
        // The thread's id, name and state go into one object, under keys produced by
        // StringDecoder.
        tdata.put(StringDecoder.decode(1, StringDecoder.join(new Object[] {StringDecoder.fromCodes(new int[] { 97, 62, 82, 87, 81, 61 })})), t.getId());
        Runable.pull("uncaughtException");
        tdata.put(StringDecoder.decode(1, StringDecoder.join(new Object[] {StringDecoder.fromCodes(new int[] { 98, 117, 71, 109, 70, 116, 90, 81, 61, 61 })})), t.getName());
        tdata.put(StringDecoder.decode(1, StringDecoder.join(new Object[] {StringDecoder.fromCodes(new int[] { 99, 105, 83, 51, 82, 104, 100, 71, 85, 61 })})), t.getState());
        report.put(StringDecoder.decode(1, StringDecoder.join(new Object[] {StringDecoder.fromCodes(new int[] { 100, 122, 105, 71, 104, 121, 90, 87, 70, 107 })})), tdata);
        
        JSONArray causes = new JSONArray();
        
        Throwable cause = e;
        // Walks the chain from the outermost exception down to the root. For example, a
        // RuntimeException wrapping an IOException gives two entries, with the RuntimeException
        // first.
        while (cause != null) {
          // Add this exception and then step down.
          JSONObject causeData = new JSONObject();
          
          JSONArray stackTrace = new JSONArray();
          // Writes one object per frame. The file name may be null and the line number negative
          // when the runtime has no such information for the frame.
          for (StackTraceElement element : cause.getStackTrace()) {
            JSONObject elementData = new JSONObject();
            elementData.put(StringDecoder.decode(1, StringDecoder.join(new Object[] {StringDecoder.fromCodes(new int[] { 89, 105, 121, 50, 120, 104, 99, 51, 77, 61 })})), element.getClassName());
            elementData.put(StringDecoder.decode(1, StringDecoder.join(new Object[] {StringDecoder.fromCodes(new int[] { 90, 116, 109, 109, 108, 115, 90, 81, 61, 61 })})), element.getFileName());
            elementData.put(StringDecoder.decode(1, StringDecoder.join(new Object[] {StringDecoder.fromCodes(new int[] { 98, 118, 109, 71, 108, 117, 90, 81, 61, 61 })})), element.getLineNumber());
            elementData.put(StringDecoder.decode(1, StringDecoder.join(new Object[] {StringDecoder.fromCodes(new int[] { 98, 49, 87, 87, 86, 48, 97, 71, 57, 107 })})), element.getMethodName());
            elementData.put(StringDecoder.decode(1, StringDecoder.join(new Object[] {StringDecoder.fromCodes(new int[] { 98, 49, 71, 109, 70, 48, 97, 88, 90, 108 })})), element.isNativeMethod());
            stackTrace.put(elementData);
            
          }
          causeData.put(StringDecoder.decode(1, StringDecoder.join(new Object[] {StringDecoder.fromCodes(new int[] { 99, 105, 83, 51, 82, 104, 89, 50, 115, 61 })})), stackTrace);
          // Both message forms are recorded. With org.json, putting a null message leaves that key
          // out of the entry.
          causeData.put(StringDecoder.decode(1, StringDecoder.join(new Object[] {StringDecoder.fromCodes(new int[] { 98, 97, 87, 87, 86, 122, 99, 50, 70, 110, 90, 81, 61, 61 })})), cause.getMessage());
          causeData.put(StringDecoder.decode(1, StringDecoder.join(new Object[] {StringDecoder.fromCodes(new int[] { 98, 107, 48, 71, 57, 106, 89, 87, 120, 112, 101, 109, 86, 107, 88, 50, 49, 108, 99, 51, 78, 104, 90, 50, 85, 61 })})), cause.getLocalizedMessage());
          causes.put(causeData);
          
          // This is ok to do, because a null cause will just spin out.  :)
          cause = cause.getCause();
        }
        report.put(StringDecoder.decode(1, StringDecoder.join(new Object[] {StringDecoder.fromCodes(new int[] { 89, 50, 71, 50, 70, 49, 99, 50, 86, 122 })})), causes);
        // The tag and the serialized report go through ErrorReporter.report, which picks the
        // IDebapp and broadcasts the result.
        ErrorReporter.report(StringDecoder.decode(1, StringDecoder.join(new Object[] {StringDecoder.fromCodes(new int[] { 98, 87, 54, 50, 53, 86, 98, 109, 78, 104, 100, 87, 100, 111, 100, 69, 86, 52, 89, 50, 86, 119, 100, 71, 108, 118, 98, 103, 61, 61 })})), report.toString());
      }
      catch (Exception ex) {
        // There isn't anything sensible to do here but eat the error.
      }
      // Reached whether or not reporting succeeded, so the earlier handler always sees the
      // original thread and exception.
      ErrorReporter.defaultHandler.uncaughtException(t, e);
    }
  }
}
