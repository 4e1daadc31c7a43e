/*
 * Tracks plugin activity instances in a stack of weak references and decides, from an intent's
 * launch flags, whether to reuse an existing instance or create a new one. getActivityFor calls
 * resolveActivity, which applies the clear-task, clear-top, single-top and reorder-to-front rules
 * against the stack in that order. A reused activity is handed the intent through
 * InstrumentationManager. Otherwise createPluginActivity loads the plugin through the shared
 * manager, instantiates the class and pushes it. Entries whose activity has been collected are
 * dropped as scans pass them, and removeActivity lets callers drop a finished instance.
 */
package com.sohu.android.plugin.internal;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.sohu.android.plugin.app.PluginActivity;
import com.sohu.android.plugin.hook.instrument.InstrumentationManager;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Stack;

/**
 * 插件Activity的栈，管理插件申明可启动的Activity
 */
public class PluginActivityStack {
    /**
     * Weak references let finished activities be garbage collected even if removeActivity is never
     * called; entries whose referent is gone are pruned during later scans.
     */
    private Stack<WeakReference<Activity>> activityStack = new Stack<WeakReference<Activity>>();
    private SHPluginMananger manager = SHPluginMananger.mananger;

    PluginActivityStack() {
    }

    private Activity resolveActivity(Intent intent) {

        ComponentName componentName = intent.getComponent();
        String pkg = componentName.getPackageName();
        String clazz = componentName.getClassName();
        int flags = intent.getFlags();
        Activity target1 = null;

        // Clear-task finishes every tracked activity first, so the checks below find nothing to
        // reuse and a new instance gets created.
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            finishAll();
        }

        // Stack iteration runs from bottom to top, so once the first matching activity is found,
        // every entry above it is removed and finished, leaving the match on top.
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            synchronized (activityStack) {

                for (Iterator<WeakReference<Activity>> iterator = activityStack.iterator(); iterator.hasNext(); ) {
                    WeakReference<Activity> weak = iterator.next();
                    Activity activity = weak.get();
                    if (activity == null) {
                        iterator.remove();
                        continue;
                    }
                    if (target1 != null) {
                        iterator.remove();
                        activity.finish();//将后面的都finish
                    } else if (matches(pkg, clazz, activity)) {
                        target1 = activity;
                    }
                }
            }
        }
        
        // Single-top reuses the activity only when it is the top of the stack, which is what
        // findActivity checks.
        if (target1 == null && (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
            target1 = findActivity(componentName);
        }

        // For reorder-to-front, the first match is removed from the stack and finished, yet still
        // returned. getActivityFor then treats this case as a new launch and creates a fresh
        // instance that is pushed on top.
        if (target1 == null && (flags & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
            synchronized (activityStack) {
                for (Iterator<WeakReference<Activity>> iterator = activityStack.iterator(); iterator.hasNext(); ) {
                    WeakReference<Activity> weak = iterator.next();
                    Activity activity = weak.get();
                    if (activity == null) {
                        iterator.remove();
                        continue;
                    }
                    if (matches(pkg, clazz, activity)) {
                        //直接返回找到的Activity
                        iterator.remove();
                        activity.finish();
                        target1 = activity;
                        break;
                    } else if (target1 != null)
                        target1.finish();
                }
            }
        }

        return target1;
    }

    /**
     * 创建Plugin的Activity
     *
     * @param pluginName 插件名称
     * @param clazzName  插件的Activity类名
     * @return 返回Activity对象
     */
    private Activity createPluginActivity(String pluginName, String clazzName) {
        try {
            // The plugin is looked up by the component's package name, because getActivityFor
            // passes pkgName as pluginName.
            SHPluginLoader pluginLoader = manager.loadPlugin(pluginName);
            Activity activity = (Activity) pluginLoader.newComponent(clazzName);
            activityStack.push(new WeakReference<Activity>(activity));
            return activity;
        } catch (RuntimeException e) {
            // Runtime exceptions pass through unchanged, while checked exceptions from loading or
            // instantiation are wrapped so callers need not declare them.
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void finishAll() {
        for (WeakReference<Activity> weak : activityStack) {
            Activity activity = weak.get();
            if (activity != null)
                activity.finish();
        }
        activityStack.clear();
    }

    /**
     * The activity's package name and its runtime class name must both equal the component's.
     */
    private boolean matches(String packageName, String clazz, Activity activity) {
        return activity.getPackageName().equals(packageName) && activity.getClass().getName().equals(clazz);
    }

    /**
     * 查找当前栈中是否存在Activity
     *
     * @param componentName Intent对应的ComponentName（包含包名和类名）
     * @return 返回Activity对象
     */
    public Activity findActivity(ComponentName componentName) {
        Activity target = null;
        // Collected entries on top are popped until a live one is found. Only that top activity is
        // compared, and a mismatch returns null without looking deeper. Example: with stack [A,
        // B], B on top and the intent naming A, the result is null.
        while (target == null && !activityStack.isEmpty()) {
            target = activityStack.peek().get();
            if (target == null) {
                activityStack.pop();
                continue;
            }
            String packageName = componentName.getPackageName();
            String clazz = componentName.getClassName();
            if (matches(packageName, clazz, target)) {
                return target;
            } else {
                break;
            }
        }
        return null;
    }

    /**
     * 获得插件的Activity对象
     *
     * @param pluginName 插件的加载器
     * @param intent Intent对象
     * @return 返回Activity对象
     */
    public Activity getActivityFor(SHPluginLoader pluginName, Intent intent) {
        ComponentName componentName = intent.getComponent();
        String pkgName = componentName.getPackageName();
        String clazz = componentName.getClassName();

        Activity activity = resolveActivity(intent);

        // When an existing instance is reused without reorder-to-front, it receives the intent as
        // a new intent, and the caller gets a PluginActivity built from the loader instead of the
        // real instance.
        if (activity != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) == 0) {
            InstrumentationManager.getInstance().performNewIntent(activity, intent);
            activity = new PluginActivity(pluginName);
        } else {
            activity = createPluginActivity(pkgName, clazz);
        }
        return activity;
    }

    public void removeActivity(Activity activity) {
        for (Iterator<WeakReference<Activity>> iterator = activityStack.iterator(); iterator.hasNext(); ) {
            WeakReference<Activity> weak = iterator.next();
            Activity target = weak.get();
            // Besides the given activity, any collected entries met on the way are removed as
            // well.
            if (target == null || target == activity) {
                iterator.remove();
            }
        }
    }
}
