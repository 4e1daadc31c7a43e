/*
 * An Instrumentation subclass that forwards each overridden call to the wrapped original, adding
 * plugin handling around activity instantiation, creation, state saving, restoring and
 * destruction. newActivity recognises an intent carrying a "pluginIntent" extra or a "pluginName"
 * extra, and obtains the activity from the plugin's task-affinity stack instead of creating the
 * host class. callActivityOnCreate then rewires a plugin activity's base context, resources,
 * application, ActivityInfo, theme and title before the real onCreate runs. Saved state for plugin
 * activities is nested under "plugin-bundle-key" and unwrapped again on create and restore.
 */
package com.sohu.android.plugin.hook.instrument;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.app.UiAutomation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.sohu.android.plugin.app.PluginActivity;
import com.sohu.android.plugin.helper.PluginHelper;
import com.sohu.android.plugin.reflect.PluginContextPatcher;
import com.sohu.android.plugin.internal.SHPluginLoader;
import com.sohu.android.plugin.internal.SHPluginMananger;
import com.sohu.android.plugin.internal.TaskAffinityFactory;

public class InstrumentationProxy extends Instrumentation {

  /**
   * The Instrumentation that was in place before this proxy; every overridden method ends by
   * delegating to it.
   */
  private final Instrumentation target;

  public InstrumentationProxy(Instrumentation target) {
    this.target = target;
  }

  /**
   * Returns the nested Intent stored under "pluginIntent" when it is present, and otherwise the
   * intent unchanged.
   */
  private Intent unwrapIntent(Intent in) {
    if (in.getParcelableExtra("pluginIntent") != null){
      return in.getParcelableExtra("pluginIntent");
    }else {
      return in;
    }
  }

  /**
   * The title is chosen in this order: the activity's label resource, then the application's
   * non-localized label, then the application's label resource. For example, with labelRes 0, a
   * null nonLocalizedLabel and a non-zero app labelRes, the app label resource is used; if all
   * three are absent the title is left untouched.
   */
  private void applyActivityLabel(ActivityInfo ai, Activity activity) {
    if (ai.labelRes != 0) {
      activity.setTitle(ai.labelRes);
    } else {
      if (ai.applicationInfo.nonLocalizedLabel != null) {
        activity.setTitle(ai.applicationInfo.nonLocalizedLabel);
      } else if (ai.applicationInfo.labelRes != 0) {
        activity.setTitle(ai.applicationInfo.labelRes);
      }
    }
  }
  private void applyPluginActivity(SHPluginLoader pluginLoader, Activity activity) {
    // The nested intent must be restored first, because the ActivityInfo lookup and the extras
    // class loader both act on activity.getIntent().
    activity.setIntent(unwrapIntent(activity.getIntent()));
    ActivityInfo ai = pluginLoader.getPluginActivityInfo(activity.getIntent());
    activity.getIntent().setExtrasClassLoader(pluginLoader.getClassLoader());
    Context pluginContext = pluginLoader.getPluginBaseContext();
    // Both the ContextWrapper and ContextThemeWrapper base fields point at the plugin context, so
    // either route to the base context resolves to the plugin.
    PluginContextPatcher.contextWrapperBaseField.set(activity, pluginContext);
    PluginContextPatcher.themeWrapperBaseField.set(activity, pluginContext);
    PluginContextPatcher.resourcesField.set(activity, pluginContext.getResources());
    PluginContextPatcher.mApplicationField.set(activity, pluginLoader.getApplication());
    PluginContextPatcher.mActivityInfoField.set(activity, ai);
    // Orientation and soft-input mode come from the plugin's declared ActivityInfo, not from the
    // host activity.
    activity.setRequestedOrientation(ai.screenOrientation);
    activity.getWindow().setSoftInputMode(ai.softInputMode);
    int theme = ai.getThemeResource();
    // Built after the base context and resources are replaced, so the theme resolves against the
    // plugin's resources. It copies the current theme and then forces the plugin theme over it,
    // using Theme_Light_NoTitleBar when the theme resource is 0.
    Resources.Theme newTheme= activity.getResources().newTheme();
    newTheme.setTo(activity.getTheme());
    newTheme.applyStyle(theme == 0 ? android.R.style.Theme_Light_NoTitleBar : theme, true);
    PluginContextPatcher.themeField.set(activity, newTheme);
    applyActivityLabel(ai, activity);
  }

  /**
   * The package is taken from the nested intent's component first, then from its explicit package,
   * then from the "pluginName" extra. For example, a nested intent with no component but a package
   * set yields that package. A null result means newActivity treats the launch as a host launch.
   */
  private String getPluginPackageName(Intent in) {
    Intent wrapperIntent = in.getParcelableExtra("pluginIntent");
    if (wrapperIntent != null) {
      ComponentName cn = wrapperIntent.getComponent();
      if (cn != null) {
        return cn.getPackageName();
      } else if (!TextUtils.isEmpty(wrapperIntent.getPackage())) {
        return wrapperIntent.getPackage();
      }
    }
    String pluginName = in.getStringExtra("pluginName");
    if (!TextUtils.isEmpty(pluginName)) {
      return pluginName;
    }
    return null;
  }

  @Override
  public ActivityMonitor addMonitor(IntentFilter filter, ActivityResult result,
      boolean block) {
    return target.addMonitor(filter, result, block);
  }

  @Override
  public ActivityMonitor addMonitor(String cls, ActivityResult result,
      boolean block) {
    return target.addMonitor(cls, result, block);
  }

  @Override
  public void addMonitor(ActivityMonitor monitor) {
    target.addMonitor(monitor);
  }

  @Override
  public void callActivityOnCreate(Activity activity, Bundle icicle) {
    // The comparison is on the exact class, so subclasses of PluginActivity are not finished here.
    Class<?> clazz = activity.getClass();

    // a bare PluginActivity is created and finished right away
    if ( PluginActivity.class == clazz) {
      target.callActivityOnCreate(activity, icicle);
      activity.finish();
      return;
    }
    // A plugin activity's loader is found from its class, and the activity is patched before its
    // onCreate runs. The caller's bundle is then swapped for the nested one; if
    // "plugin-bundle-key" is absent, onCreate receives null.
    if (PluginHelper.belongToPlugin(activity)) {
      SHPluginLoader loader = SHPluginLoader.getPluginLoader(activity.getClass());
      applyPluginActivity(loader, activity);
      if (icicle != null) {
        icicle = icicle.getBundle("plugin-bundle-key");
        if (icicle != null) {
          // The plugin activity's class loader is needed so that plugin Parcelables inside the
          // saved state can be unmarshalled.
          icicle.setClassLoader(activity.getClassLoader());
        }
      }
      target.callActivityOnCreate(activity, icicle);
    }else {
      target.callActivityOnCreate(activity, icicle);
    }
  }

  @Override
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public void callActivityOnCreate(Activity activity, Bundle icicle,
      PersistableBundle persistentState) {
    // Same plugin setup and state unwrapping as the two-argument overload; persistentState is
    // passed through untouched.
    if (PluginActivity.class == activity.getClass()) {
      target.callActivityOnCreate(activity, icicle, persistentState);
      activity.finish();
      return;
    }
    if (PluginHelper.belongToPlugin(activity)) {
      applyPluginActivity(SHPluginLoader.getPluginLoader(activity.getClass()), activity);
      if (icicle != null) {
        icicle = icicle.getBundle("plugin-bundle-key");
        if (icicle != null) {
          icicle.setClassLoader(activity.getClassLoader());
        }
      }
    }
    target.callActivityOnCreate(activity, icicle, persistentState);
  }

  @Override
  public void callActivityOnDestroy(Activity activity) {
    ActivityInfo activityInfo = null;
    // The activity is removed from the stack for its task affinity before the real onDestroy runs.
    // The ActivityInfo is the one stored by applyPluginActivity, so when that field is null the
    // stack is left alone.
    if (PluginHelper.belongToPlugin(activity)){
      activityInfo = (ActivityInfo) PluginContextPatcher.mActivityInfoField.get(activity);
      if (activityInfo != null) {
        TaskAffinityFactory.getStack(SHPluginMananger.sharedInstance(activity).getTaskAffinity(activityInfo)).removeActivity(activity);
      }
    }
    target.callActivityOnDestroy(activity);
  }

  @Override
  public void callActivityOnNewIntent(Activity activity, Intent intent) {
    target.callActivityOnNewIntent(activity, intent);
  }

  @Override
  public void callActivityOnPause(Activity activity) {
    target.callActivityOnPause(activity);
  }

  @Override
  public void callActivityOnPostCreate(Activity activity, Bundle icicle) {
    target.callActivityOnPostCreate(activity, icicle);
  }

  @Override
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public void callActivityOnPostCreate(Activity activity, Bundle icicle,
      PersistableBundle persistentState) {
    target.callActivityOnPostCreate(activity, icicle, persistentState);
  }

  @Override
  public void callActivityOnRestart(Activity activity) {
    target.callActivityOnRestart(activity);
  }

  @Override
  public void callActivityOnRestoreInstanceState(Activity activity,
      Bundle savedInstanceState) {
    // This mirrors callActivityOnSaveInstanceState: the nested bundle is handed to the activity,
    // or null if the key is missing.
    if (PluginHelper.belongToPlugin(activity) && savedInstanceState != null) {
      savedInstanceState = savedInstanceState.getBundle("plugin-bundle-key");
      if (savedInstanceState != null) {
        savedInstanceState.setClassLoader(activity.getClassLoader());
      }
    }
    target.callActivityOnRestoreInstanceState(activity, savedInstanceState);
  }

  @Override
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public void callActivityOnRestoreInstanceState(Activity activity,
      Bundle savedInstanceState, PersistableBundle persistentState) {
    if (PluginHelper.belongToPlugin(activity) && savedInstanceState != null) {
      savedInstanceState = savedInstanceState.getBundle("plugin-bundle-key");
      if (savedInstanceState != null) {
        savedInstanceState.setClassLoader(activity.getClassLoader());
      }
    }
    target.callActivityOnRestoreInstanceState(activity, savedInstanceState, persistentState);
  }

  @Override
  public void callActivityOnResume(Activity activity) {
    target.callActivityOnResume(activity);
  }

  @Override
  public void callActivityOnSaveInstanceState(Activity activity,
      Bundle outState) {
    // The activity saves into a fresh bundle that uses its own class loader, and that bundle is
    // then stored inside outState under one key. A null outState skips the nesting and is passed
    // through as is.
    if (PluginHelper.belongToPlugin(activity) && outState != null) {
      Bundle savedBundle = new Bundle();
      savedBundle.setClassLoader(activity.getClassLoader());
      target.callActivityOnSaveInstanceState(activity, savedBundle);
      outState.putBundle("plugin-bundle-key", savedBundle);
    } else {
      target.callActivityOnSaveInstanceState(activity, outState);
    }
  }

  @Override
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public void callActivityOnSaveInstanceState(Activity activity,
      Bundle outState, PersistableBundle outPersistentState) {
    // This is the same nesting as the two-argument overload; outPersistentState is passed through
    // untouched.
    if (PluginHelper.belongToPlugin(activity) && outState != null) {
      Bundle savedBundle = new Bundle();
      savedBundle.setClassLoader(activity.getClassLoader());
      target.callActivityOnSaveInstanceState(activity, savedBundle, outPersistentState);
      outState.putBundle("plugin-bundle-key", savedBundle);
    } else {
      target.callActivityOnSaveInstanceState(activity, outState, outPersistentState);
    }
  }

  @Override
  public void callActivityOnStart(Activity activity) {
    target.callActivityOnStart(activity);
  }

  @Override
  public void callActivityOnStop(Activity activity) {
    target.callActivityOnStop(activity);
  }

  @Override
  public void callActivityOnUserLeaving(Activity activity) {
    target.callActivityOnUserLeaving(activity);
  }

  @Override
  public void callApplicationOnCreate(Application app) {
    target.callApplicationOnCreate(app);
  }

  @Override
  public boolean checkMonitorHit(ActivityMonitor monitor, int minHits) {
    return target.checkMonitorHit(monitor, minHits);
  }

  @Override
  public void endPerformanceSnapshot() {
    target.endPerformanceSnapshot();
  }

  @Override
  public void finish(int resultCode, Bundle results) {
    target.finish(resultCode, results);
  }

  @Override
  public Bundle getAllocCounts() {
    return target.getAllocCounts();
  }

  @Override
  public Bundle getBinderCounts() {
    return target.getBinderCounts();
  }

  @Override
  public ComponentName getComponentName() {
    return target.getComponentName();
  }

  @Override
  public Context getContext() {
    return target.getContext();
  }

  @Override
  public Context getTargetContext() {
    return target.getTargetContext();
  }

  @Override
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
  public UiAutomation getUiAutomation() {
    return target.getUiAutomation();
  }

  @Override
  public boolean invokeContextMenuAction(Activity targetActivity,
      int id, int flag) {
    return target.invokeContextMenuAction(targetActivity, id, flag);
  }

  @Override
  public boolean invokeMenuActionSync(Activity targetActivity,
      int id, int flag) {
    return target.invokeMenuActionSync(targetActivity, id, flag);
  }

  @Override
  public boolean isProfiling() {
    return target.isProfiling();
  }

  @Override
  public Activity newActivity(Class<?> clazz, Context context,
      IBinder token, Application application, Intent intent,
      ActivityInfo info, CharSequence title, Activity parent,
      String id, Object lastNonConfigurationInstance)
      throws InstantiationException, IllegalAccessException {
    return target.newActivity(clazz, context, token, application, intent, info, title, parent,
        id, lastNonConfigurationInstance);
  }

  @Override
  public Activity newActivity(ClassLoader cl, String className,
      Intent intent) throws InstantiationException, IllegalAccessException,
      ClassNotFoundException {
    // The class loader is set before any extra is read, so that the nested "pluginIntent"
    // Parcelable can be unmarshalled.
    intent.setExtrasClassLoader(cl);
    String packageName = getPluginPackageName(intent);
    Intent wrapperIntent = intent.getParcelableExtra("pluginIntent");
    if (packageName != null) {
      SHPluginLoader pluginLoader = SHPluginMananger.sharedInstance(getContext()).loadPlugin(packageName);
      // The host class named by className is instantiated instead when the loader is not
      // initialised or when no ActivityInfo matches the nested intent.
      if (pluginLoader.isInited()) {
        SHPluginMananger pluginManager = SHPluginMananger.sharedInstance(getContext());
        pluginLoader = pluginManager.loadPlugin(packageName);
        ActivityInfo info = pluginLoader.getPluginActivityInfo(wrapperIntent);
        if (info != null) {
          // The task affinity selects the stack, and that stack supplies the activity instance
          // rather than the class loader passed in.
          String process = pluginManager.getTaskAffinity(info);
          return TaskAffinityFactory.getStack(process).getActivityFor(pluginLoader, wrapperIntent);
        }
      }
    }
    return target.newActivity(cl, className, intent);
  }

  @Override
  public Application newApplication(ClassLoader cl, String className,
      Context context) throws InstantiationException, IllegalAccessException,
      ClassNotFoundException {
    return target.newApplication(cl, className, context);
  }

  @Override
  public void onCreate(Bundle arguments) {
    target.onCreate(arguments);
  }

  @Override
  public void onDestroy() {
    target.onDestroy();
  }

  @Override
  public boolean onException(Object obj, Throwable e) {
    return target.onException(obj, e);
  }

  @Override
  public void onStart() {
    target.onStart();
  }

  @Override
  public void removeMonitor(ActivityMonitor monitor) {
    target.removeMonitor(monitor);
  }

  @Override
  public void runOnMainSync(Runnable runner) {
    target.runOnMainSync(runner);
  }

  @Override
  public void sendCharacterSync(int keyCode) {
    target.sendCharacterSync(keyCode);
  }

  @Override
  public void sendKeyDownUpSync(int key) {
    target.sendKeyDownUpSync(key);
  }

  @Override
  public void sendKeySync(KeyEvent event) {
    target.sendKeySync(event);
  }

  @Override
  public void sendPointerSync(MotionEvent event) {
    target.sendPointerSync(event);
  }

  @Override
  public void sendStatus(int resultCode, Bundle results) {
    target.sendStatus(resultCode, results);
  }

  @Override
  public void sendStringSync(String text) {
    target.sendStringSync(text);
  }

  @Override
  public void sendTrackballEventSync(MotionEvent event) {
    target.sendTrackballEventSync(event);
  }

  @Override
  public void setAutomaticPerformanceSnapshots() {
    target.setAutomaticPerformanceSnapshots();
  }

  @Override
  public void setInTouchMode(boolean inTouch) {
    target.setInTouchMode(inTouch);
  }

  @Override
  public void start() {
    target.start();
  }

  @Override
  public Activity startActivitySync(Intent intent) {
    return target.startActivitySync(intent);
  }

  @Override
  public void startAllocCounting() {
    target.startAllocCounting();
  }

  @Override
  public void startPerformanceSnapshot() {
    target.startPerformanceSnapshot();
  }

  @Override
  public void startProfiling() {
    target.startProfiling();
  }

  @Override
  public void stopAllocCounting() {
    target.stopAllocCounting();
  }

  @Override
  public void stopProfiling() {
    target.stopProfiling();
  }

  @Override
  public void waitForIdle(Runnable recipient) {
    target.waitForIdle(recipient);
  }

  @Override
  public void waitForIdleSync() {
    target.waitForIdleSync();
  }

  @Override
  public Activity waitForMonitor(ActivityMonitor monitor) {
    return target.waitForMonitor(monitor);
  }

  @Override
  public Activity waitForMonitorWithTimeout(ActivityMonitor monitor,
      long timeOut) {
    return target.waitForMonitorWithTimeout(monitor, timeOut);
  }

}
