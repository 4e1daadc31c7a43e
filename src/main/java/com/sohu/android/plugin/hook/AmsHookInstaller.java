/*
 * Installs two interceptions when install() is called: it swaps the process's Instrumentation for
 * an InstrumentationProxy, and it replaces the cached IActivityManager instance with a dynamic
 * proxy whose handler is a PackageNameRewriter built around the original. The Instrumentation swap
 * is started first and may run after install() returns, because off the main thread it is only
 * posted. The activity-manager swap picks its reflection path by SDK level:
 * ActivityManager.IActivityManagerSingleton from Android O on, ActivityManagerNative.gDefault
 * before that. A Throwable from either path is swallowed, so a missing hidden field leaves the
 * activity manager unhooked without affecting the Instrumentation swap.
 */
package com.sohu.android.plugin.hook;

import android.app.ActivityManager;
import android.app.Instrumentation;
import android.os.Build;
import android.os.Looper;

import com.sohu.android.plugin.hook2.PackageNameRewriter;
import com.sohu.android.plugin.hook.instrument.InstrumentationManager;
import com.sohu.android.plugin.hook.instrument.InstrumentationProxy;
import com.sohu.android.plugin.reflect.Reflector;
import com.sohu.android.plugin.internal.PluginHandlerThread;

import java.lang.reflect.Proxy;

public class AmsHookInstaller {

  public static void install() {
    // The Instrumentation swap comes before the activity-manager step, so a reflection failure in
    // that step cannot prevent it.
    runOnMainThread();
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        hookActivityManagerSingleton();
      } else {
        hookActivityManagerNative();
      }
    } catch (Throwable e) {
      // ignored
    }
  }

  private static void hookActivityManagerNative() throws Throwable {
    Reflector activityManagerNativeReflector =
        Reflector.ofName("android.app.ActivityManagerNative");
    Class<?> iActivityManagerClazz = Reflector.forName("android.app.IActivityManager");
    Reflector gDefaultField = activityManagerNativeReflector.getField("gDefault");
    Object gDefault = gDefaultField.get(null);


    final int version = Build.VERSION.SDK_INT;
    // Above API 14, gDefault is treated as an android.util.Singleton and its cached mInstance is
    // replaced. At 14 and below, gDefault is treated as the IActivityManager itself, so the static
    // field is overwritten directly.
    if (version > 14) {
      Reflector contextWrapperReflector = Reflector.ofName("android.util.Singleton");
      Reflector mInstanceField = contextWrapperReflector.getField("mInstance");
      Object mInstance = mInstanceField.get(gDefault);
      // The proxy implements only IActivityManager and is defined in this class's loader. Each
      // call made on it goes to the PackageNameRewriter, which holds the original instance.
      Object proxy = Proxy.newProxyInstance(
          AmsHookInstaller.class.getClassLoader(),
          new Class<?>[]{ iActivityManagerClazz },
          new PackageNameRewriter(mInstance)
      );
      mInstanceField.set(gDefault, proxy);

    } else {

      Object proxy = Proxy.newProxyInstance(
          AmsHookInstaller.class.getClassLoader(),
          new Class<?>[]{iActivityManagerClazz},
          new PackageNameRewriter(gDefault)
      );
      gDefaultField.set(null, proxy);
    }

  }

  private static void hookActivityManagerSingleton() throws Throwable {
    Reflector activityManagerReflector =
            Reflector.of(ActivityManager.class);
    Class<?> iActivityManagerClazz = Reflector.forName("android.app.IActivityManager");
    // From Android O on, the service object lives in this static Singleton field of
    // ActivityManager rather than in ActivityManagerNative.
    Reflector iActivityManagerSingletonField = activityManagerReflector.getField("IActivityManagerSingleton");
    Object iActivityManagerSingleton = iActivityManagerSingletonField.get(null);

    Reflector contextWrapperReflector = Reflector.ofName("android.util.Singleton");
    Reflector mInstanceField = contextWrapperReflector.getField("mInstance");
    Object mInstance = mInstanceField.get(iActivityManagerSingleton);

    Object proxy =
            Proxy.newProxyInstance(
                    AmsHookInstaller.class.getClassLoader(),
                    new Class[]{ iActivityManagerClazz },
                    new PackageNameRewriter(mInstance));
    // Replacing the Singleton's cached mInstance, rather than the static field, means callers that
    // go through the Singleton's get() receive the proxy once it is set.
    mInstanceField.set(iActivityManagerSingleton, proxy);
  }


  /**
   * When already on the main looper the swap runs synchronously; otherwise it is posted to the
   * main handler and runs later.
   */
  private static void runOnMainThread() {
    if (Looper.myLooper() == Looper.getMainLooper()) {
      hookInstrumentation();
    } else {
      PluginHandlerThread.mainHandler().post(new Runnable() {
        @Override
        public void run() {
          hookInstrumentation();
        }
      });
    }
  }

  private static void hookInstrumentation() {
    Instrumentation rawInstrumentation = InstrumentationManager.getInstance().getInstrumentation();
    // Skipping an existing InstrumentationProxy keeps repeated install() calls from wrapping a
    // proxy inside another proxy.
    if (!(rawInstrumentation instanceof InstrumentationProxy)) {
      InstrumentationProxy instrumentationProxy = new InstrumentationProxy(rawInstrumentation);
      InstrumentationManager.getInstance().setInstrumentation(instrumentationProxy);
    }
  }

}
