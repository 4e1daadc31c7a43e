/*
 * Host-side receiver that passes each broadcast to a plugin once that plugin has been initialized
 * or downloaded. A subclass picks the target by overriding getPluginComponentName, which routes to
 * one named receiver class in the plugin, or getDefaultPluginName, which lets the plugin loader
 * dispatch the intent itself. Both base methods return null. If neither is overridden and the
 * intent has no pluginName extra, the broadcast is dropped.
 */
package com.sohu.android.plugin.app;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sohu.android.plugin.internal.SHPluginLoader;
import com.sohu.android.plugin.internal.SHPluginMananger;

public class ProxyBroadcastReceiver extends BroadcastReceiver {

    public ComponentName getPluginComponentName(){
        return null;
    }

    public ComponentName getPluginComponentName(Intent intent){
        return getPluginComponentName();
    }

    public String getDefaultPluginName(){
        return null;
    }

    /**
     * The pluginName extra takes precedence over the subclass default. For example, an extra of
     * "x" sends the broadcast to plugin x even when the default names another plugin.
     */
    public String getDefaultPluginName(Intent intent){
        String pluginName = intent.getStringExtra("pluginName");
        return TextUtils.isEmpty(pluginName) ? getDefaultPluginName() : pluginName;
    }


    @Override
    public void onReceive(Context context, final Intent intent) {
        final ComponentName componentName = getPluginComponentName(intent);
        if(componentName!=null){
            //直接指定插件
            SHPluginLoader pluginLoader = SHPluginMananger.sharedInstance(context).loadPlugin(componentName.getPackageName());
            // Delivery happens inside the init callback, so it may run after onReceive has
            // returned. If init fails, the broadcast is silently dropped.
            pluginLoader.initOrDownloadPluginFromServer(false,new SHPluginLoader.OnPluginInitCallback(){
                @Override
                public void onPluginInited(SHPluginLoader pluginLoader, boolean inited) {
                    if (inited) {
                        BroadcastReceiver receiver=pluginLoader.getBroadcastReceiver(componentName.getClassName());
                        // The plugin receiver gets the plugin's application as its context instead
                        // of the host context.
                        receiver.onReceive(pluginLoader.getApplication(), intent);
                    }
                }
            });
        }else{
            String defaultPlugin = getDefaultPluginName(intent);
            if(TextUtils.isEmpty(defaultPlugin)){
                return;
            }
            SHPluginLoader pluginLoader = SHPluginMananger.sharedInstance(context).loadPlugin(defaultPlugin);
            pluginLoader.initOrDownloadPluginFromServer(false,new SHPluginLoader.OnPluginInitCallback(){
                @Override
                public void onPluginInited(SHPluginLoader pluginLoader, boolean inited) {
                    if (inited) {
                        try {
                            // The extras class loader is set before the pluginIntent extra is
                            // read, so a parcelled Intent that holds plugin classes can be
                            // rebuilt.
                            intent.setExtrasClassLoader(pluginLoader.getClassLoader());
                            Intent originIntent = (Intent) intent.getParcelableExtra("pluginIntent");
                            // When there is no wrapped original, a copy of the received intent is
                            // dispatched with its component cleared, which removes the reference
                            // to this proxy receiver.
                            if (originIntent == null) {
                                originIntent = new Intent(intent);
                                originIntent.setComponent(null);
                            }
                            pluginLoader.handleBroadcastIntent(originIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }
}
