/*
 * Reaches into the hidden ActivityThread by reflection to read and replace its mInstrumentation,
 * and to deliver new intents to activities that are already running. A single instance is created
 * lazily; its constructor resolves the reflective handles once, and the ActivityThread object is
 * fetched on first use and cached. getInstrumentation keeps its cached value only once that value
 * is an InstrumentationProxy. performNewIntent uses the hidden performNewIntents up to API 23, and
 * on later levels drives pause, new-intent and resume through the current Instrumentation.
 */
package com.sohu.android.plugin.hook.instrument;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.sohu.android.plugin.reflect.PluginContextPatcher;
import com.sohu.android.plugin.reflect.Reflector;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public final class InstrumentationManager {

  private static InstrumentationManager instance;
  /**
   * This process's ActivityThread, filled by getActivityThread() on first use.
   */
  private Object activityThread;
  private Instrumentation instrumentation;

  private final Reflector currentActivityThreadMethod;
  private final Reflector performNewIntentsMethod;
  private final Reflector instrumentationField;

  private InstrumentationManager() {
    final Reflector activityThreadRef = Reflector.ofName("android.app.ActivityThread");
    instrumentationField = activityThreadRef.getField("mInstrumentation");
    currentActivityThreadMethod = activityThreadRef.getMethod("currentActivityThread", new Class<?>[0]);
    performNewIntentsMethod = activityThreadRef.getMethod("performNewIntents", new Class<?>[]{
        IBinder.class,
        List.class
    });
  }

  /**
   * Only instance creation is synchronized; the cached fields below are read and written without
   * locking.
   */
  public static synchronized InstrumentationManager getInstance() {
    if (instance == null) {
      instance = new InstrumentationManager();
    }
    return instance;
  }

  private Object getActivityThread() {
    if (activityThread == null) {
      activityThread = currentActivityThreadMethod.invoke(null, new Object[0]);
    }
    return activityThread;
  }

  public void performNewIntent(Activity activity, Intent intent) {
    // Up to API 23 the hidden ActivityThread.performNewIntents(IBinder, List) is called with the
    // activity's window token taken from its mToken field, and a one-element list holding the
    // intent.
    if (Build.VERSION.SDK_INT <= 23) {
      IBinder token = (IBinder) PluginContextPatcher.mTokenField.get(activity);
      Intent inputIntent = intent;
      try {
        // Where ReferrerIntent can be built, the intent is wrapped with the activity's own package
        // as referrer. Any exception, including the class being absent, leaves the plain intent in
        // place.
        Class<?> referrerIntentClass = Class
            .forName("com.android.internal.content.ReferrerIntent");
        Constructor<?> con = referrerIntentClass.getConstructor(Intent.class, String.class);
        inputIntent = (Intent) con.newInstance(intent, activity.getPackageName());
      } catch (Exception e) {
        // fall back to the plain intent
      }

      List<Intent> list = new ArrayList<>();
      list.add(inputIntent);
      performNewIntentsMethod.invoke(getActivityThread(), token, list);
    } else {
      // On later levels the lifecycle is replayed by hand: pause, then delivery, then resume. The
      // extras class loader is set to the activity's loader first so that Parcelables in the
      // intent can be unmarshalled.
      getInstrumentation().callActivityOnPause(activity);
      intent.setExtrasClassLoader(activity.getClassLoader());
      getInstrumentation().callActivityOnNewIntent(activity, intent);
      getInstrumentation().callActivityOnResume(activity);
    }
  }

  public void setInstrumentation(Instrumentation instrumentation) {
    instrumentationField.set(getActivityThread(), instrumentation);
    //update local cache immediately
    this.instrumentation = getInstrumentation();
  }

  public Instrumentation getInstrumentation() {
    // A value that is not a proxy is never served from the cache; it is re-read from
    // ActivityThread.mInstrumentation on every call, so a proxy installed there is picked up. Once
    // a proxy is cached, later changes to the field are not seen.
    if (instrumentation == null || !(instrumentation instanceof InstrumentationProxy)) {
      instrumentation = (Instrumentation) instrumentationField.get(getActivityThread());
    }
    return instrumentation;
  }

}
