package com.sohu.android.plugin.helper;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.sohu.android.plugin.app.ProxyActivity;
import com.sohu.android.plugin.app.ProxyService;
import com.sohu.android.plugin.internal.SHPluginMananger;
import com.sohu.android.plugin.internal.PluginServiceManager;
import com.sohu.android.plugin.utils.ProcessUtils;

/**
 * Static entry points for the host. Every overload chain ends in createProxyIntent, which wraps
 * the plugin intent inside an intent aimed at a host proxy component.
 */
public class PluginHostHelper {

    /**
     * Starts at load-time milliseconds and is incremented for every proxy intent, so action
     * suffixes also differ across process restarts.
     */
    private static long actionSeed = System.currentTimeMillis();

    /**
     * 获取程序的ApplicationContext
     * @param context
     * @return
     */
    public static Context getApplicationContext(Context context){
        // Falls back to the given context when it has no application context.
        return context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    /**
     * 默认能处理该intent的代理类
     * @param context
     * @return
     */
    public static Class getDefaultProxyActivity(Context context){
        // The proxy is looked up by the suffix of the application's process name. ProxyActivity is
        // used when the manager registers none for that suffix.
        ApplicationInfo appInfo = context.getApplicationInfo();
        String processName = appInfo.processName;
        String cProcessName = ProcessUtils.getProcessSuffix(processName);
        Class proxyClazz = SHPluginMananger.sharedInstance(context).getProxyActivityOfProcess(cProcessName);
        return proxyClazz == null ? ProxyActivity.class : proxyClazz;
    }

    /**
     * 启动插件组件
     * @param context
     * @param pluginName
     * @param pluginIntent
     */
    public static void startPluginActivity(Context context, String pluginName, Intent pluginIntent){
        startPluginActivity(context, getDefaultProxyActivity(context), pluginName, pluginIntent);
    }

    /**
     * 启动插件组件
     * @param context
     * @param proxyClazz
     * @param pluginName
     * @param pluginIntent
     */
    public static void startPluginActivity(Context context, Class proxyClazz, String pluginName, Intent pluginIntent){
        startPluginActivity(context, proxyClazz.getName(), pluginName, pluginIntent);
    }

    /**
     * 启动插件组件
     * @param context
     * @param proxyClazzName
     * @param pluginName
     * @param pluginIntent
     */
    public static void startPluginActivity(Context context, String proxyClazzName, String pluginName, Intent pluginIntent){
        Intent proxyIntent = createProxyIntent(context, proxyClazzName, pluginName, pluginIntent);
        context.startActivity(proxyIntent);
    }


    /**
     * 启动插件组件
     * @param activity
     * @param pluginName
     * @param pluginIntent
     * @param requestCode 请求id
     */
    public static void startPluginActivityForResult(Activity activity, String pluginName, Intent pluginIntent, int requestCode){
        startPluginActivityForResult(activity, getDefaultProxyActivity(activity), pluginName, pluginIntent, requestCode);
    }
    /**
     * 启动插件组件
     * @param activity
     * @param proxyClazz
     * @param pluginName
     * @param pluginIntent
     * @param requestCode 请求id
     */
    public static void startPluginActivityForResult(Activity activity, Class proxyClazz, String pluginName, Intent pluginIntent, int requestCode){
        startPluginActivityForResult(activity, proxyClazz.getName(), pluginName, pluginIntent, requestCode);
    }
    /**
     * 启动插件组件
     * @param activity
     * @param proxyClazzName
     * @param pluginName
     * @param pluginIntent
     * @param requestCode 请求id
     */
    public static void startPluginActivityForResult(Activity activity, String proxyClazzName, String pluginName, Intent pluginIntent, int requestCode){
        Intent proxyIntent = createProxyIntent(activity, proxyClazzName, pluginName, pluginIntent);
        activity.startActivityForResult(proxyIntent, requestCode);
    }


    /**
     * 启动插件组件
     * @param fragment
     * @param pluginName
     * @param pluginIntent
     */
    public static void startPluginActivity(Fragment fragment, String pluginName, Intent pluginIntent){
        // fragment.getActivity() must be non-null, so call this only while the fragment is
        // attached.
        startPluginActivity(fragment, getDefaultProxyActivity(fragment.getActivity()), pluginName, pluginIntent);
    }

    /**
     * 启动插件组件
     * @param fragment
     * @param proxyClazz
     * @param pluginName
     * @param pluginIntent
     */
    public static void startPluginActivity(Fragment fragment, Class proxyClazz, String pluginName, Intent pluginIntent){
        startPluginActivity(fragment, proxyClazz.getName(), pluginName, pluginIntent);
    }

    /**
     * 启动插件组件
     * @param fragment
     * @param proxyClazzName
     * @param pluginName
     * @param pluginIntent
     */
    public static void startPluginActivity(Fragment fragment, String proxyClazzName, String pluginName, Intent pluginIntent){
        Intent proxyIntent = createProxyIntent(fragment.getActivity(), proxyClazzName, pluginName, pluginIntent);
        fragment.startActivity(proxyIntent);
    }


    /**
     * 启动插件组件
     * @param fragment
     * @param pluginName
     * @param pluginIntent
     * @param requestCode 请求id
     */
    public static void startPluginActivityForResult(Fragment fragment, String pluginName, Intent pluginIntent, int requestCode){
        startPluginActivityForResult(fragment, getDefaultProxyActivity(fragment.getActivity()), pluginName, pluginIntent, requestCode);
    }
    /**
     *  启动插件组件
     * @param fragment
     * @param proxyClazz
     * @param pluginName
     * @param pluginIntent
     * @param requestCode  请求id
     */
    public static void startPluginActivityForResult(Fragment fragment, Class proxyClazz, String pluginName, Intent pluginIntent, int requestCode){
        startPluginActivityForResult(fragment, proxyClazz.getName(), pluginName, pluginIntent, requestCode);
    }
    /**
     * 启动插件组件
     * @param fragment
     * @param proxyClazzName
     * @param pluginName
     * @param pluginIntent
     * @param requestCode  请求id
     */
    public static void startPluginActivityForResult(Fragment fragment, String proxyClazzName, String pluginName, Intent pluginIntent, int requestCode){
        Intent proxyIntent = createProxyIntent(fragment.getActivity(), proxyClazzName, pluginName, pluginIntent);
        fragment.startActivityForResult(proxyIntent, requestCode);
    }




    /**
     * 启动插件service
     * @param context
     * @param pluginName
     * @param pluginIntent
     */
    public static void startPluginService(Context context, String pluginName, Intent pluginIntent){
        // Services always default to ProxyService, unlike activities, which pick a proxy per
        // process.
        startPluginService(context, ProxyService.class, pluginName, pluginIntent);
    }

    /**
     * 启动插件service
     * @param context
     * @param proxyClazz
     * @param pluginName
     * @param pluginIntent
     */
    public static void startPluginService(Context context, Class proxyClazz, String pluginName, Intent pluginIntent){
        startPluginService(context, proxyClazz.getName(), pluginName, pluginIntent);
    }

    /**
     * 启动插件service
     * @param context
     * @param proxyClazzName
     * @param pluginName
     * @param pluginIntent
     */
    public static void startPluginService(Context context, String proxyClazzName, String pluginName, Intent pluginIntent){
        Intent proxyIntent = createProxyIntent(context, proxyClazzName, pluginName, pluginIntent);
        context.startService(proxyIntent);
    }

    /**
     * Host绑定插件service
     * @param context
     * @param pluginIntent
     * @param serviceConnection 需要绑定的serviceconnection
     * @param flags
     * @return
     */
    public static boolean bindPluginService(Context context, String pluginName, Intent pluginIntent, ServiceConnection serviceConnection, int flags){
        return bindPluginService(context, ProxyService.class, pluginName, pluginIntent, serviceConnection, flags);
    }

    /**
     * Host绑定插件service
     * @param appContext
     * @param pluginClazz
     * @param pluginName
     * @param pluginIntent
     * @param connection 需要绑定的serviceconnection
     * @param flags
     * @return
     */
    public static boolean bindPluginService(Context appContext, Class pluginClazz, String pluginName, Intent pluginIntent,  ServiceConnection connection, int flags){
        return bindPluginService(appContext, pluginClazz.getName(), pluginName, pluginIntent, connection, flags);
    }

    /**
     * Host绑定插件service
     * @param context
     * @param pluginClazzName
     * @param pluginName
     * @param pluginIntent
     * @param connection 需要绑定的serviceconnection
     * @param flags
     * @return
     */
    public static boolean bindPluginService(Context context, String pluginClazzName, String pluginName, Intent pluginIntent, ServiceConnection connection, int flags){
        Intent proxyIntent = createProxyIntent(context, pluginClazzName, pluginName, pluginIntent);
        // Binding goes through PluginServiceManager instead of Context.bindService. Release it
        // with unbindPluginService and the same connection.
        return PluginServiceManager.getInstance(context).bindService(proxyIntent, connection, flags);
    }

    /**
     * Host解绑ServiceConnection
     * @param context
     * @param serviceConnection
     */
    public static void unbindPluginService(Context context, ServiceConnection serviceConnection){
        PluginServiceManager.getInstance(context).unbindConnection(serviceConnection);
    }

    /**
     * 创建指向宿主代理provider的插件Uri
     * @param oriUri
     * @param pluginName
     * @return
     */
    public static Uri createPluginProviderUri(Context context, String pluginName, Uri oriUri){
        return Uri.parse("content://" + context.getPackageName() + ".steamer.provider" + "/?" + "pluginName" + "=" + pluginName + "&" + "pluginUri" + "=" + oriUri.toString());
    }

    /**
     * 使用默认代理类创建代理intent
     * @param context
     * @param pluginIntent
     * @return
     */
    public static Intent createProxyIntent(Context context, String pluginName, Intent pluginIntent){
        return createProxyIntent(context, getDefaultProxyActivity(context).getName(), pluginName, pluginIntent);
    }

    /**
     * create对应proxy intent通过指定proxyClazzName
     * @param context
     * @param proxyClazzName
     * @return
     */
    public static Intent createProxyIntent(Context context, String proxyClazzName, String pluginName, Intent pluginIntent){
        Intent proxyIntent = new Intent();
        // The proxy class is resolved within the given context's own package.
        proxyIntent.setClassName(context, proxyClazzName);
        proxyIntent.putExtra("pluginName", pluginName);
        proxyIntent.putExtra("pluginIntent", pluginIntent);
        // Stays empty when the plugin intent names no component.
        String className = "";// 插件Intent中Component为null, 此处action以目标插件为准
        ComponentName c = pluginIntent.getComponent();
        if(c != null){
            className = c.getClassName();
        }
        // Sets the package on the caller's own intent object.
        pluginIntent.setPackage(pluginName);
        // Example action: steamerhost:p/a.b.Main#1001. The incremented seed keeps
        // Intent.filterEquals from treating two otherwise equal proxy intents as the same.
        proxyIntent.setAction("steamerhost:" + pluginName +"/" + className + "#" + (++actionSeed));
        // Only the plugin intent's flag bits that are also set in this mask are copied. All other
        // bits are dropped.
        proxyIntent.addFlags(pluginIntent.getFlags() & 0xDBFDFFFF);
        return proxyIntent;
    }

}
