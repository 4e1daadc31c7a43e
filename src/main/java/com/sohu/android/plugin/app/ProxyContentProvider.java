/*
 * Host content provider that forwards each operation to a provider class inside a plugin. Callers
 * encode the real target in the query string: pluginUri carries the plugin's own URI, and an
 * optional pluginName selects the plugin. Each operation parses pluginUri and finds or creates a
 * PluginContentProvider whose authorities match that URI's host, then calls it with pluginUri.
 * When no provider is found, the same call goes through the ContentResolver, and any exception
 * becomes null or 0. Plugin providers are created lazily and cached for the life of this provider.
 */
package com.sohu.android.plugin.app;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.sohu.android.plugin.internal.PluginPackageManager;
import com.sohu.android.plugin.internal.SHPluginLoader;
import com.sohu.android.plugin.internal.SHPluginMananger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * URI组装
 * content://host/...?pluginName=xxx&pluginUri=encodedUri
 */
public class ProxyContentProvider extends ContentProvider{

    /**
     * Cache of plugin providers created so far. It is only appended to, and it is reached only
     * through the synchronized findProvider.
     */
    private List<PluginContentProvider> providers = new ArrayList<PluginContentProvider>();
    /**
     * Resolves the authority to a plugin component and asks that plugin's loader for the
     * component's ProviderInfo. It then instantiates the class, attaches it and caches it. Returns
     * null when no plugin declares the authority or no ProviderInfo comes back. An instantiation
     * failure is rethrown as a RuntimeException.
     */
    private PluginContentProvider loadProvider(Uri uri,String pluginName){
        String authority = uri.getHost();
        Context context = getContext();
        SHPluginMananger mananger = SHPluginMananger.sharedInstance(context);
        ComponentName componentName=null;
        // With no plugin name, the loaded plugins are scanned in the collection's iteration order,
        // and the first one that declares the authority is used.
        if(TextUtils.isEmpty(pluginName)){
            //未指定插件时遍历所有已加载的插件，获得指定host的插件
            Collection<String> plugins=mananger.getLoadedPlugins();
            Iterator<String> iterator = plugins.iterator();
            while(iterator.hasNext()){
                String pn=iterator.next();
                componentName = PluginPackageManager.queryPluginProviderInfo(getContext(), authority, pn);
                if(componentName!=null){
                    break;
                }
            }
        }else{
            componentName = PluginPackageManager.queryPluginProviderInfo(getContext(), authority, pluginName);
        }
        if(componentName==null){
            return null;
        }
        SHPluginLoader pluginLoader = mananger.loadPlugin(componentName.getPackageName());
        ProviderInfo providerInfo = (ProviderInfo) pluginLoader.getPluginComponentInfo(componentName.getClassName(),3);
        if(providerInfo!=null){
            PluginContentProvider contentProvider=null;
            try {
                contentProvider=(PluginContentProvider) pluginLoader.newPluginInstance(providerInfo.name);
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
            // The provider is attached to the plugin's base context and its ProviderInfo before it
            // is cached, so later lookups never return an unattached instance.
            contentProvider.attachInfo(pluginLoader.getPluginBaseContext(), providerInfo);
            providers.add(contentProvider);
            return contentProvider;
        }
        return null;
    }

    /**
     * Synchronized, so two concurrent calls cannot both miss the cache and each create a provider
     * for the same authority. The cache is matched by authority alone, and pluginName is consulted
     * only on a miss. A cached provider for an authority is therefore reused whatever plugin name
     * is passed.
     */
    private synchronized PluginContentProvider findProvider(Uri uri,String pluginName){
        String authority = uri.getHost();
        if(providers.size()!=0){
            for(PluginContentProvider pp:providers){
                if(pp.matchesPluginOurAuthorities(authority)){
                    return pp;
                }
            }
        }
        return loadProvider(uri, pluginName);
    }



    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        String pluginName = uri.getQueryParameter("pluginName");
        Uri pluginUri = Uri.parse(uri.getQueryParameter("pluginUri"));
        PluginContentProvider pluginProvider = findProvider(pluginUri,pluginName);
        if(pluginProvider!=null){
            return pluginProvider.getType(pluginUri);
        }else{
            // This branch handles URIs that no plugin provider claims. The call goes through the
            // system resolver, and a failure returns null.
            try {
                return getContext().getContentResolver().getType(pluginUri);
            } catch (Exception e) {
                return null;
            }
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The incoming URI and both parameters are logged before dispatch.
        Log.w("contentprovider",uri.toString());
        String pluginName = uri.getQueryParameter("pluginName");
        String pluginUriStr = uri.getQueryParameter("pluginUri");
        Log.w("pluginname",""+pluginName);
        Log.w("pluginUri",""+pluginUriStr);
        Uri pluginUri = Uri.parse(pluginUriStr);
        PluginContentProvider pluginProvider = findProvider(pluginUri,pluginName);
        if(pluginProvider!=null){
            return pluginProvider.insert(pluginUri, values);
        }else{
            try {
                // On failure the fallback returns null instead of an inserted URI.
                return getContext().getContentResolver().insert(pluginUri, values);
            } catch (Exception e) {
                return null;
            }
        }
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        Log.w("contentprovider",uri.toString());
        String pluginName = uri.getQueryParameter("pluginName");
        String pluginUriStr = uri.getQueryParameter("pluginUri");
        Log.w("pluginname",""+pluginName);
        Log.w("pluginUri",""+pluginUriStr);
        Uri pluginUri = Uri.parse(pluginUriStr);
        PluginContentProvider pluginProvider = findProvider(pluginUri,pluginName);
        if(pluginProvider!=null){
            // The whole array goes to the plugin provider in a single call.
            return pluginProvider.bulkInsert(pluginUri, values);
        }else{
            try {
                return getContext().getContentResolver().bulkInsert(pluginUri, values);
            } catch (Exception e) {
                // On failure the fallback reports 0 rows inserted.
                return 0;
            }
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String pluginName = uri.getQueryParameter("pluginName");
        Uri pluginUri = Uri.parse(uri.getQueryParameter("pluginUri"));
        PluginContentProvider pluginProvider = findProvider(pluginUri,pluginName);
        if(pluginProvider!=null){
            return pluginProvider.update(pluginUri, values, selection, selectionArgs);
        }else{
            try {
                return getContext().getContentResolver().update(pluginUri, values, selection, selectionArgs);
            } catch (Exception e) {
                // On failure the fallback reports 0 rows updated.
                return 0;
            }
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String pluginName = uri.getQueryParameter("pluginName");
        Uri pluginUri = Uri.parse(uri.getQueryParameter("pluginUri"));
        PluginContentProvider pluginProvider = findProvider(pluginUri,pluginName);
        if(pluginProvider!=null){
            return pluginProvider.query(pluginUri, projection, selection, selectionArgs, sortOrder);
        }else{
            try {
                return getContext().getContentResolver().query(pluginUri,projection,selection,selectionArgs,sortOrder);
            } catch (Exception e) {
                // On failure the fallback returns a null cursor.
                return null;
            }
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String pluginName = uri.getQueryParameter("pluginName");
        Uri pluginUri = Uri.parse(uri.getQueryParameter("pluginUri"));
        PluginContentProvider pluginProvider = findProvider(pluginUri,pluginName);
        if(pluginProvider!=null){
            return pluginProvider.delete(pluginUri, selection, selectionArgs);
        }else{
            try {
                return getContext().getContentResolver().delete(pluginUri, selection, selectionArgs);
            } catch (Exception e) {
                // On failure the fallback reports 0 rows deleted.
                return 0;
            }
        }
    }

}
