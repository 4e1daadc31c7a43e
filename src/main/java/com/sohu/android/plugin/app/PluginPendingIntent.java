package com.sohu.android.plugin.app;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sohu.android.plugin.helper.PluginHelper;
import com.sohu.android.plugin.internal.SHPluginLoader;

/**
 * 用于帮助插件相关的PendingIntent封装
 */
public class PluginPendingIntent {

    //--------------------public method----------------------//

    /**Retrieve a PendingIntent that will start a new activity, like calling {@link Context#startActivity Context.startActivity(Intent)}.
     * @param context The Context in which this PendingIntent should start the activity.
     * @param requestCode Private request code for the sender
     * @param intent Intent of the activity to be launched.
     * @param flags need to be launched in a specific way: use the same semantics as {@link
     *            Context#startActivity Intent.FLAG_ACTIVITY_* flags}
     */
    public static PendingIntent getActivity(Context context, int requestCode,Intent intent, int flags){
        if(PluginHelper.belongToPlugin(context)){
            SHPluginLoader pluginLoader = SHPluginLoader.getPluginLoader(context.getClass());
            context = pluginLoader.getApplicationContext();
            Intent proxyIntent = pluginLoader.getProxyActivityIntent(intent);
            if(proxyIntent != null){
                intent = proxyIntent;
            }
        }
        return PendingIntent.getActivity(context, requestCode, intent, flags);
    }

    /**Like {@link #getActivity(Context, int, Intent, int)}, with additional options.
     *
     * @param context The Context in which this PendingIntent should start
     * the activity.
     * @param requestCode Private request code for the sender
     * @param intent Intent of the activity to be launched.
     * @param flags need to be launched in a specific way: use the same semantics as {@link
     *            Context#startActivity Intent.FLAG_ACTIVITY_* flags}
     * @param options Additional options for how the Activity should be started.
     * May be null if there are no options.  See {@link android.app.ActivityOptions}
     * for how to build the Bundle supplied here.
     */
    public static PendingIntent getActivity(Context context, int requestCode,Intent intent, int flags, Bundle options){
        if(PluginHelper.belongToPlugin(context)){
            SHPluginLoader pluginLoader = SHPluginLoader.getPluginLoader(context.getClass());
            context = pluginLoader.getApplicationContext();
            Intent proxyIntent = pluginLoader.getProxyActivityIntent(intent);
            if(proxyIntent != null){
                intent = proxyIntent;
            }
        }
        return PendingIntent.getActivity(context, requestCode, intent, flags, options);
    }

    /** Like {@link #getActivity}, but for launching a BroadcastReceiver.*/
    public static PendingIntent getBroadcast(Context context, int requestCode,Intent intent, int flags){
        if(PluginHelper.belongToPlugin(context)){
            SHPluginLoader pluginLoader = SHPluginLoader.getPluginLoader(context.getClass());
            context = pluginLoader.getApplicationContext();
            if(intent.getComponent() != null){
                Intent proxyIntent = pluginLoader.getProxyBroadcastIntent(intent);
                if(proxyIntent != null){
                    proxyIntent.setAction(intent.getAction());
                    intent = proxyIntent;
                }
            }
        }
        return PendingIntent.getBroadcast(context, requestCode, intent, flags);
    }

    /** Like {@link #getActivity}, but for launching a Service.*/
    public static PendingIntent getService(Context context, int requestCode,Intent intent, int flags){
        if(PluginHelper.belongToPlugin(context)){
            SHPluginLoader pluginLoader = SHPluginLoader.getPluginLoader(context.getClass());
            context = pluginLoader.getApplicationContext();
            Intent proxyIntent = pluginLoader.getProxyServiceIntent(intent);
            if(proxyIntent != null){
                intent = proxyIntent;
            }
        }
        return PendingIntent.getService(context, requestCode, intent, flags);
    }

}
