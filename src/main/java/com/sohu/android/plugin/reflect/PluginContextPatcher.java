/*
 * Holds reflective handles to private fields and methods of Activity, Application, ContextWrapper,
 * ContextThemeWrapper, ContentResolver and ContextImpl, resolved once when the class loads, and
 * uses them to move host internals onto a plugin Application. A missing field or method yields a
 * handle whose reads return null and whose writes do nothing. A missing ContextImpl class throws
 * during class initialization instead.
 */
package com.sohu.android.plugin.reflect;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.ContextThemeWrapper;

import com.sohu.android.plugin.app.PluginApplication;

/**
 * 通过反射访问 Context 相关类的私有字段和方法
 */
public class PluginContextPatcher {

    private static final Reflector activityClass = Reflector.of(Activity.class);
    private static final Reflector applicationClass = Reflector.of(Application.class);
    private static final Reflector contextImplClass =
            Reflector.ofName("android.app.ContextImpl");
    private static final Reflector contextWrapperClass = Reflector.of(ContextWrapper.class);
    private static final Reflector contextThemeWrapperClass =
            Reflector.of(ContextThemeWrapper.class);
    private static final Reflector contentResolverClass =
            Reflector.of(ContentResolver.class);


    public static final Reflector mTokenField = activityClass.getField("mToken");
    public static final Reflector mApplicationField =
            activityClass.getField("mApplication");
    public static final Reflector mActivityInfoField =
            activityClass.getField("mActivityInfo");
    public static final Reflector mLoadedApkField =
            applicationClass.getField("mLoadedApk");

    public static final Reflector contextWrapperBaseField =
            contextWrapperClass.getField("mBase");

    public static final Reflector themeWrapperBaseField =
            contextThemeWrapperClass.getField("mBase");

    public static final Reflector themeField =
            contextThemeWrapperClass.getField("mTheme");

    public static final Reflector resourcesField =
            contextThemeWrapperClass.getField("mResources");

    public static final Reflector contentResolverContextField =
            contentResolverClass.getField("mContext");

    private static final Reflector setOuterContextMethod = contextImplClass.getMethod(
            "setOuterContext", Context.class);

    // =======  above for static binding field ===========

    /**
     * 把 base 的 mLoadedApk 复制到插件 Application 上
     */
    public static void replaceLoadedApk(Context base, PluginApplication to) {
        // mLoadedApk is touched only from API 14 onward; on older systems this call does nothing.
        if (Build.VERSION.SDK_INT >= 14) {
            // Reads the field from base through the shared handle, then writes it on the plugin
            // Application through a fresh lookup of the same declared field.
            applicationClass.getField("mLoadedApk").set(to, mLoadedApkField.get(base));
        }
    }

    public static Context createPluginContext(
            Context base, PluginApplication to) {
        try {
            // Creates a new context for the caller's own package with its code loaded, ignoring
            // security checks.
            Context pluginContext = base.createPackageContext(
                    base.getPackageName(),
                    Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY
            );
            // Makes the plugin Application the outer context of the new context; the handle
            // swallows a failed reflective call.
            setOuterContextMethod.invoke(pluginContext, to);
            return pluginContext;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // When the package lookup fails, the caller falls back to base itself.
            return base;
        }
    }
}
