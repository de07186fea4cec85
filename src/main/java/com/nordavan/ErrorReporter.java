/*
 * Collects crash and diagnostic reports and delivers them as a broadcast intent to a receiver that
 * handles the report action. init stores the application context once and installs CrashHandler.
 * report picks an IDebapp through createDebugApp and passes it to send. send checks that a
 * receiver exists, fills a JSON payload with package, version, identity and timing data, lets the
 * IDebapp add its own data and config, and then broadcasts. The static reporting flag stays raised
 * for the whole send, so CrashHandler skips building a second report if sending itself crashes.
 * Nothing is sent until init has supplied a context.
 */
package com.nordavan;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.nordavan.liftsim2d.Runable;
import com.interfaces.IDebapp;

import java.util.List;

import org.json.JSONObject;

final class ErrorReporter {
  /**
   * Assigned by init. send does nothing while it is null.
   */
  protected static Context appContext;
  /**
   * The action and extra names are computed once, when the class is initialized, through
   * StringDecoder.
   */
  private static final String ACTION_REPORT = StringDecoder.decode(1, StringDecoder.join(new Object[] {StringDecoder.fromCodes(new int[] { 82, 68, 87, 69, 86, 67, 81, 86, 66, 81, 76, 108, 74, 70, 81, 48, 86, 74, 86, 107, 86, 83 })}));
  protected static final String EXTRA_TYPE = StringDecoder.decode(1, StringDecoder.join(new Object[] {StringDecoder.fromCodes(new int[] { 90, 106, 87, 71, 86, 105, 89, 88, 66, 119, 76, 109, 70, 106, 100, 71, 108, 118, 98, 103, 61, 61 })}));
  protected static final String EXTRA_MESSAGE = StringDecoder.decode(1, StringDecoder.join(new Object[] {StringDecoder.fromCodes(new int[] { 90, 106, 87, 71, 86, 105, 89, 88, 66, 119, 76, 109, 82, 104, 100, 71, 69, 61 })}));
  protected static final String EXTRA_PAYLOAD = StringDecoder.decode(1, StringDecoder.join(new Object[] {StringDecoder.fromCodes(new int[] { 90, 106, 87, 71, 86, 105, 89, 88, 66, 119, 76, 109, 70, 119, 99, 67, 53, 107, 89, 88, 82, 104 })}));
  protected static final String EXTRA_CONFIG = StringDecoder.decode(1, StringDecoder.join(new Object[] {StringDecoder.fromCodes(new int[] { 90, 106, 87, 71, 86, 105, 89, 88, 66, 119, 76, 109, 70, 119, 99, 67, 53, 106, 98, 50, 53, 109, 97, 87, 99, 61 })}));
  
  /**
   * True only from the moment a receiver has been found until the finally block in send.
   * CrashHandler reads it.
   */
  protected static boolean reporting = false;
  
  /**
   * Captured during class initialization, which happens before init installs CrashHandler. It
   * therefore holds whatever handler was set earlier, which may be null.
   */
  static Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
  
  /**
   * Only a call made while appContext is still null has any effect. Later calls keep the first
   * context and install no second handler.
   */
  public static void init(Context context) {
    if (appContext == null) {
      appContext = context;
      Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
    }
  }
  
  /**
   * Returns at once when there is no context or when no broadcast receiver matches the report
   * action. Extras such as the type do not take part in intent matching.
   */
  static void send(IDebapp proxyApp, final String type, final String msg) {
    if (appContext != null) {
      PackageInfo info;
      PackageManager manager = appContext.getPackageManager();
    
      // Lets see if we have the reporter app.  If not, there isn't any
      // point to continuing.
      Intent reporter = new Intent(ACTION_REPORT);
      reporter.putExtra(EXTRA_TYPE, type);
      List<ResolveInfo> list = manager.queryBroadcastReceivers(reporter, 0);
      // This early return comes before reporting is set, so the flag cannot be left raised on this
      // path.
      if (list.size() == 0) {
        return;
      }
      
      // Ok, so make sure we don't recurse trying to do this.
      reporting = true;
      
      // The finally block clears reporting even when building or broadcasting throws.
      try {
        // We have the reporter.  So, build the report, then send it.
        JSONObject appInfo;
        // payload and config start empty so that whatever was collected before a failure inside
        // the inner try is still sent.
        JSONObject payload = new JSONObject();
        JSONObject config = new JSONObject();
        try {
          // The basic app info.
          payload.put(StringDecoder.decode(1, StringDecoder.join(new Object[] {StringDecoder.fromCodes(new int[] { 89, 120, 67, 88, 66, 119, 76, 109, 74, 49, 98, 109, 82, 115, 90, 81, 61, 61 })})), appContext.getPackageName());
          // getPackageInfo can throw NameNotFoundException. The catch below absorbs it, and the
          // keys already added stay in the payload.
          info = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
          payload.put(StringDecoder.decode(1, StringDecoder.join(new Object[] {StringDecoder.fromCodes(new int[] { 89, 120, 67, 88, 66, 119, 76, 110, 90, 108, 99, 110, 78, 112, 98, 50, 52, 117, 89, 50, 57, 107, 90, 81, 61, 61 })})), info.versionCode);
          payload.put(StringDecoder.decode(1, StringDecoder.join(new Object[] {StringDecoder.fromCodes(new int[] { 89, 120, 67, 88, 66, 119, 76, 110, 90, 108, 99, 110, 78, 112, 98, 50, 52, 117, 98, 109, 70, 116, 90, 81, 61, 61 })})), info.versionName);
          payload.put(StringDecoder.decode(1, StringDecoder.join(new Object[] {StringDecoder.fromCodes(new int[] { 99, 115, 83, 50, 82, 114, 76, 109, 70, 119, 99, 67, 53, 112, 90, 65, 61, 61 })})), AppIdentity.id);
          payload.put(StringDecoder.decode(1, StringDecoder.join(new Object[] {StringDecoder.fromCodes(new int[] { 99, 115, 83, 50, 82, 114, 76, 109, 70, 119, 99, 67, 53, 112, 99, 50, 82, 108, 89, 110, 86, 110 })})), DebugConfig.getState());
          payload.put(StringDecoder.decode(1, StringDecoder.join(new Object[] {StringDecoder.fromCodes(new int[] { 99, 115, 83, 50, 82, 114, 76, 109, 70, 119, 99, 67, 53, 122, 97, 87, 120, 108, 98, 110, 81, 117, 100, 71, 108, 116, 90, 81, 61, 61 })})), DebugConfig.getTimeLimit());
          // Records a fixed value of 8 and SdkInfo.SDK_VERSION. The next line records whether
          // proxyApp is the LogSink fallback.
          payload.put(StringDecoder.decode(1, StringDecoder.join(new Object[] {StringDecoder.fromCodes(new int[] { 99, 115, 83, 50, 82, 114, 76, 109, 108, 117, 97, 109, 86, 106, 100, 71, 57, 121, 76, 110, 90, 108, 99, 110, 78, 112, 98, 50, 52, 117, 89, 50, 57, 107, 90, 81, 61, 61 })})), 8);
          payload.put(StringDecoder.decode(1, StringDecoder.join(new Object[] {StringDecoder.fromCodes(new int[] { 99, 115, 83, 50, 82, 114, 76, 109, 108, 117, 97, 109, 86, 106, 100, 71, 57, 121, 76, 110, 90, 108, 99, 110, 78, 112, 98, 50, 52, 117, 98, 109, 70, 116, 90, 81, 61, 61 })})), SdkInfo.SDK_VERSION);
          payload.put(StringDecoder.decode(1, StringDecoder.join(new Object[] {StringDecoder.fromCodes(new int[] { 99, 115, 83, 50, 82, 114, 76, 109, 108, 117, 97, 109, 86, 106, 100, 71, 57, 121 })})), proxyApp instanceof LogSink);
          
          String sid = (String) DebugConfig.getValue(AppKeys.APP_ID, null);
          String key = (String) DebugConfig.getValue(AppKeys.APP_KEY, null);
          String name = (String) DebugConfig.getValue(AppKeys.APP_NAME, null);
          // The identity block is added only when all three values are non-null and not blank. For
          // example, a name of "  " leaves the whole block out.
          if (sid != null && sid.trim().length() > 0 && key != null && key.trim().length() > 0 && name != null && name.trim().length() > 0) {
            appInfo = new JSONObject();
            appInfo.put(StringDecoder.decode(1, StringDecoder.join(new Object[] {StringDecoder.fromCodes(new int[] { 89, 49, 87, 88, 86, 48, 97, 71, 57, 121 })})), sid);
            appInfo.put(StringDecoder.decode(1, StringDecoder.join(new Object[] {StringDecoder.fromCodes(new int[] { 100, 122, 87, 109, 86, 121, 99, 50, 108, 118, 98, 103, 61, 61 })})), key);
            appInfo.put(StringDecoder.decode(1, StringDecoder.join(new Object[] {StringDecoder.fromCodes(new int[] { 99, 119, 83, 51, 82, 118, 99, 110, 107, 61 })})), name);
            payload.put(StringDecoder.decode(1, StringDecoder.join(new Object[] {StringDecoder.fromCodes(new int[] { 100, 97, 87, 71, 86, 122, 100, 71, 78, 104, 99, 50, 85, 61 })})), appInfo);
          }
          
          long baseline;
          // Uses TimeSync.getTime when TimeStore reports real time, and Uptime.now otherwise.
          // Either result is compared against the stored baseline.
          boolean hasRealTime = TimeStore.get(appContext).hasRealTime();
          long elapsed;
          if (hasRealTime) {
            elapsed = TimeSync.getTime(appContext);
          }
          else {
            elapsed = Uptime.now();
          }
          baseline = TimeStore.get(appContext).getBaseline();
          
          // Whether the time since the baseline is within the limit.
          long delta = elapsed - baseline;
          long limit = DebugConfig.getTimeLimit();
          payload.put(StringDecoder.decode(1, StringDecoder.join(new Object[] {StringDecoder.fromCodes(new int[] { 99, 115, 83, 50, 82, 114, 76, 109, 49, 118, 90, 71, 85, 117, 99, 50, 108, 115, 90, 87, 53, 48 })})), delta <= limit);
          payload.put(StringDecoder.decode(1, StringDecoder.join(new Object[] {StringDecoder.fromCodes(new int[] { 99, 115, 83, 50, 82, 114, 76, 109, 70, 119, 99, 67, 53, 112, 98, 110, 78, 48, 89, 87, 120, 115, 90, 87, 81, 117, 100, 71, 108, 116, 90, 81, 61, 61 })})), baseline);
          Runable.pull("a");
          // Queries TimeStore again here rather than reusing the hasRealTime value read above.
          payload.put(StringDecoder.decode(1, StringDecoder.join(new Object[] {StringDecoder.fromCodes(new int[] { 99, 115, 83, 50, 82, 114, 76, 109, 70, 119, 99, 67, 53, 112, 98, 109, 70, 48, 89, 87, 120, 115, 90, 87, 81, 117, 100, 71, 108, 116, 90, 83, 53, 115, 98, 50, 78, 104, 98, 65, 61, 61 })})), TimeStore.get(appContext).hasRealTime());
        
          // Let the debug app add its own data and config.
          proxyApp.prepareAppData(appContext, payload);
          
          config = proxyApp.prepareAppConfig(appContext);
        }
        catch (Exception ex) {
          // The message couldn't be fully built.  Whatever was collected is still sent.
        }
        // The payload is always attached. The message is attached only when it is non-null, and so
        // is the config.
        reporter.putExtra(EXTRA_PAYLOAD, payload.toString());
        if (msg != null) {
          reporter.putExtra(EXTRA_MESSAGE, msg);
        }
        
        if (config != null) {
          reporter.putExtra(EXTRA_CONFIG, config.toString());
        }
        
        // Lets start the reporter.
        reporter.setClassName(list.get(0).activityInfo.packageName, list.get(0).activityInfo.name);
        appContext.sendBroadcast(reporter);
      }
      finally {
        reporting = false;
      }
    }
  }
  
  public static void report(String tag, String data) {
    // Every report goes through createDebugApp, so a LogSink fallback gets another chance to be
    // replaced by the real debug app.
    send(createDebugApp(), tag, data);
  }
  
  /**
   * Cached IDebapp. It is reused once a class other than LogSink has been loaded.
   */
  private static IDebapp debugApp;
  
  /**
   * The reflective load is retried whenever the cache is empty or holds LogSink. If the load
   * fails, an existing LogSink is kept, and a new one is created only when nothing was cached.
   */
  private static IDebapp createDebugApp() {
    if (debugApp == null || debugApp instanceof LogSink) {
      // Ok, so lets see if the debug app has been included.
      // If not, we will go with the default.
      try {
        Runable.pull("b");
        // Needs an accessible no-argument constructor. A missing class, a failed instantiation or
        // a failed cast to IDebapp all land in the catch below.
        debugApp = (IDebapp) Class.forName(StringDecoder.decode(1, StringDecoder.join(new Object[] {StringDecoder.fromCodes(new int[] { 89, 117, 48, 50, 57, 116, 76, 109, 78, 118, 99, 109, 85, 117, 81, 50, 57, 121, 90, 85, 82, 108, 89, 109, 70, 119, 99, 65, 61, 61 })}))).newInstance();
      }
      catch (Exception ex) {
        // Not available; the default is used below.
      }
      if (debugApp == null) {
        debugApp = new LogSink();
      }
    }
    
    return debugApp;
  }
}
