/*
 * Static helpers for plugin code that needs host-side features. They detect whether a context
 * belongs to a plugin, translate resource ids and names to the host's through the loader that owns
 * a plugin class, route content URIs to a host proxy provider, and return the host's context and
 * package name. The id lookups return their input unchanged when no loader owns the class, and
 * createPluginProviderUri returns its input when no manager exists.
 */
package com.sohu.android.plugin.helper;

import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;

import com.sohu.android.plugin.app.PluginActivity;
import com.sohu.android.plugin.internal.SHPluginLoader;
import com.sohu.android.plugin.internal.SHPluginMananger;
import com.sohu.android.plugin.classloader.PluginDexClassLoader;

/**
 * 在插件中使用  支持宿主在host的功能类
 */

public class PluginHelper{


    /**
     * 是否属于插件 即context属于PluginActivity或者Context属于插件ClassLoader
     * @param context
     * @return true:插件资源
     */
    public static boolean belongToPlugin(Context context) {
        // Comparing classes exactly means a subclass of PluginActivity counts only if it was
        // loaded by the plugin class loader.
        return PluginActivity.class ==  context.getClass() || context.getClass().getClassLoader() instanceof PluginDexClassLoader;
    }

    public static Uri createPluginProviderUri(Uri oriUri){
        if(SHPluginMananger.mananger != null){
            // If the host can already resolve a provider for this URI, the URI is used as it is;
            // the client is released at once because it only served as an existence check.
            ContentProviderClient client = SHPluginMananger.mananger.getAppContext().getContentResolver().acquireContentProviderClient(oriUri);
            if(client != null) {
                client.release();
                return oriUri;
            }
            return Uri.parse("content://" + SHPluginMananger.mananger.getAppContext().getPackageName() + ".steamer.provider" + "/?" + "pluginUri" + "=" + oriUri.toString());
        }
        return oriUri;
    }

    /**
     * 获取host包中R文件中layoutId,用于view
     * @param context
     * @param hostLayoutId
     * @return
     */
    public static int getHostLayoutId(Class<?> context, int hostLayoutId){
        // The loader is looked up from the class passed in; a null loader means the class was not
        // loaded by a plugin, so the id is returned as it is.
        SHPluginLoader pluginLoader = SHPluginLoader.getPluginLoader(context);
        if(pluginLoader == null){
            return hostLayoutId;
        }
        return pluginLoader.getHostLayoutId(hostLayoutId);
    }

    /**
     * 获取host包中R文件中styleId,用于view
     * @param context
     * @param styleId
     * @return
     */
    public static int getHostStyleId(Class<?> context, int styleId){
        SHPluginLoader pluginLoader = SHPluginLoader.getPluginLoader(context);
        if(pluginLoader == null){
            return styleId;
        }
        return pluginLoader.getHostStyleId(styleId);
    }

    /**
     * 获取host包中R文件中animId,用于anim
     * @param context
     * @param animId
     * @return
     */
    public static int getHostAnimId(Class<?> context, int animId){
        SHPluginLoader pluginLoader = SHPluginLoader.getPluginLoader(context);
        if(pluginLoader == null){
            return animId;
        }
        return pluginLoader.getHostAnimId(animId);
    }


    /**
     * 获取host包中R文件中drawableId,用于drawable
     * @param context
     * @param drawableId
     * @return
     */
    public static int getHostDrawableId(Class<?> context, int drawableId){
        SHPluginLoader pluginLoader = SHPluginLoader.getPluginLoader(context);
        if(pluginLoader == null){
            return drawableId;
        }
        return pluginLoader.getHostDrawableId(drawableId);
    }

    /**
     * 获取host包中R文件中 id下资源，如view
     * @param context
     * @param id
     * @return
     */
    public static int getHostId(Class<?> context, int id){
        SHPluginLoader pluginLoader = SHPluginLoader.getPluginLoader(context);
        if(pluginLoader == null){
            return id;
        }
        return pluginLoader.getHostId(id);
    }


    /**
     * 直接获取host包中资源
     * @param clz
     * @param resourceName
     * @param pluginResourceId 如果不是动态取资源 返回pluginResourceId
     * @return
     */
    public static int getHostResourceId(Class<?> clz, String resourceName, int pluginResourceId){
        // Lookup is by resource name; pluginResourceId is passed along as well, so the loader has
        // it as a fallback.
        SHPluginLoader pluginLoader = SHPluginLoader.getPluginLoader(clz);
        if(pluginLoader == null){
            return pluginResourceId;
        }
        return pluginLoader.getHostResourceId(resourceName, pluginResourceId);
    }

    /**
     * 返回宿主context
     * @param context
     * @return 如果是插件资源， 返回宿主ctx，否则原样返回
     */
    public static Context getHostContext(Context context) {
        // Reads the manager's static instance directly, so for plugin contexts this must run only
        // after that instance exists.
        return belongToPlugin(context) ? SHPluginMananger.mananger.getAppContext() : context;
    }


    /**
     * 返回宿主包名
     * @param context
     * @return
     */
    public static String getHostPackageName(Context context){
        // A plugin context therefore yields the host's package name, not the plugin's.
        Context c = getHostContext(context);
        return c.getPackageName();
    }
}
