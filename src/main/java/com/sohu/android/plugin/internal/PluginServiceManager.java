/*
 * Runs plugin-supplied services inside one host proxy service: the host forwards its lifecycle
 * calls here, and each call is routed to plugin services loaded through SHPluginMananger. An
 * incoming intent names its plugin and target through the "pluginName" and "pluginIntent" extras;
 * withServiceRecord resolves these, initialises the plugin, and creates or reuses a ServiceRecord
 * keyed by component. On the client side, bindService wraps the caller's connection so that
 * binding to the proxy is followed by a second binder call that returns the plugin's own IBinder.
 * Record counts and the started flag decide when a plugin service is destroyed and when the proxy
 * stops itself.
 */
package com.sohu.android.plugin.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.sohu.android.plugin.STeamerConfiguration;
import com.sohu.android.plugin.app.PluginService;
import com.sohu.android.plugin.app.PluginServiceLifecycle;
import com.sohu.android.plugin.app.ProxyService;
import com.sohu.android.plugin.crash.CrashReporter;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public final class PluginServiceManager implements PluginServiceLifecycle {

    /**
     * Set once, under the class lock, by getInstance.
     */
    private static volatile PluginServiceManager instance;
    private Context context;
    private ProxyService proxyService;
    /**
     * Weak keys let an entry vanish once the caller's connection object is no longer reachable;
     * unbindConnection removes entries explicitly.
     */
    private Map<ServiceConnection, ServiceConnectionWrapper> connectionWrappers = new WeakHashMap<ServiceConnection, ServiceConnectionWrapper>();
    /**
     * One live plugin service per target component; an empty map lets the proxy stop itself or
     * drop its reference.
     */
    private Map<ComponentName, ServiceRecord> serviceRecords = new HashMap<ComponentName, ServiceRecord>();
    /**
     * Read by onStartCommand to pick its default return value.
     */
    boolean isLegacySdk;

    private PluginServiceManager(Context context) {
        this.context = context.getApplicationContext();
        isLegacySdk = this.context.getApplicationInfo().targetSdkVersion < 5;
    }

    /**
     * Returns the cached record for the intent's component, or loads the plugin, instantiates the
     * class, wires proxy and base context, and calls onCreate. The record is stored before
     * onCreate runs, so an exception from setup or onCreate leaves it in the map.
     */
    private ServiceRecord createServiceRecord(Intent intent) throws Exception {
        final ComponentName key = intent.getComponent();
        ServiceRecord serviceRecord = serviceRecords.get(key);
        if (serviceRecord != null) {
            return serviceRecord;
        }
        serviceRecord = new ServiceRecord();
        SHPluginLoader loader = SHPluginMananger.sharedInstance(context).loadPlugin(key.getPackageName());
        serviceRecord.service = (PluginService) loader.newComponent(key.getClassName());
        serviceRecords.put(key, serviceRecord);
        serviceRecord.service.setProxy(getProxyService());
        serviceRecord.service.attachBaseContext(loader.getPluginBaseContext());
        serviceRecord.service.onCreate();
        return serviceRecord;
    }

    /**
     * Double-checked lazy creation; the context of the first call wins and later arguments are
     * ignored.
     */
    public static PluginServiceManager getInstance(Context context) {
        if (instance == null) {
            synchronized (PluginServiceManager.class) {
                if (instance == null) {
                    instance = new PluginServiceManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * The callback runs only after plugin initialisation, and only if a plugin name could be
     * found; when no name is found, this returns without ever calling it.
     */
    private void withServiceRecord(final Intent serviceIntent, final ServiceRecordCallback callback) {
        // Name lookup order: the "pluginName" extra, then the package of the "pluginIntent"
        // component, then the proxy's default for this intent.
        String processedPluginName = "";
        try {
            processedPluginName = serviceIntent.getStringExtra("pluginName");
        } catch (Exception e) {

        }
        final Intent pluginIntent = serviceIntent.getParcelableExtra("pluginIntent");
        if (TextUtils.isEmpty(processedPluginName)) {
            if (pluginIntent != null) {
                final ComponentName componentName = pluginIntent.getComponent();
                if (componentName != null) {
                    processedPluginName = componentName.getPackageName();
                }
            }
            if (TextUtils.isEmpty(processedPluginName)) {
                processedPluginName = getProxyService().getDefaultPluginName(serviceIntent);
            }
        }
        if (TextUtils.isEmpty(processedPluginName)) {
            return;
        }
        SHPluginLoader loader = SHPluginMananger.sharedInstance(context).loadPlugin(processedPluginName);
        loader.initOrDownloadPluginFromServer(false, new SHPluginLoader.OnPluginInitCallback() {
            @Override
            public void onPluginInited(SHPluginLoader loader, boolean configOrInitSucceed) {
                ServiceRecord serviceRecord = null;
                Intent targetIntent = pluginIntent;
                if (configOrInitSucceed) {
                    // Without a wrapped intent, a copy of the outer intent with its component
                    // cleared is used, so resolution goes through the plugin's declared services
                    // rather than the proxy's own component.
                    if (targetIntent == null) {
                        targetIntent = new Intent(serviceIntent);
                        targetIntent.setComponent(null);
                    }
                    // The component is checked again after the loader call, and a record is
                    // created only if it is now set.
                    if (targetIntent.getComponent() == null) {
                        loader.getPluginServiceInfo(targetIntent);
                    }
                    if (targetIntent.getComponent() != null) {
                        // Extras may hold parcelables of plugin classes, which only the plugin
                        // class loader can unparcel.
                        targetIntent.setExtrasClassLoader(loader.getClassLoader());
                        try {
                            serviceRecord = createServiceRecord(targetIntent);
                        } catch (Exception e) {
                            CrashReporter.saveError(e);
                        }
                    }
                }
                // Called even when init failed or no component resolved; the record is then null
                // and each caller decides how to react.
                callback.onRecordReady(targetIntent, serviceRecord);
            }
        });
    }

    public ProxyService getProxyService() {
        return proxyService;
    }

    /**
     * Connections made through bindService are unbound by their wrapper, and the plugin side is
     * then told the client left; any other connection is passed straight to the platform.
     * disconnect throws IllegalArgumentException if the wrapper never connected.
     */
    public void unbindConnection(ServiceConnection connection) {
        ServiceConnectionWrapper wrapper = connectionWrappers.remove(connection);
        if (wrapper != null) {
            context.unbindService(wrapper);
            wrapper.disconnect();
        } else {
            context.unbindService(connection);
        }
    }

    public void setProxyService(ProxyService proxyService) {
        this.proxyService = proxyService;
    }

    /**
     * Work is posted to the main handler rather than done inline. The first runnable re-reads the
     * map, because the record may change before it runs; it destroys the plugin service only when
     * no binding remains. The second runnable is queued after the first, so it sees the removal
     * and stops the proxy once no records are left. Returns whether a record existed at call time.
     */
    public boolean releaseService(final ComponentName componentName) {
        ServiceRecord serviceRecord = serviceRecords.get(componentName);
        if (serviceRecord != null) {
            PluginHandlerThread.mainHandler().post(new Runnable() {

                @Override
                public void run() {
                    ServiceRecord serviceRecord = serviceRecords.get(componentName);
                    if (serviceRecord != null) {
                        serviceRecord.started = false;
                        if (serviceRecord.bindCount <= 0) {
                            serviceRecords.remove(componentName);
                            serviceRecord.service.onDestroy();
                        }
                    }
                }
            });
        }
        PluginHandlerThread.mainHandler().post(new Runnable() {

            @Override
            public void run() {
                if (serviceRecords.isEmpty() && proxyService != null) {
                    proxyService.stopSelf();
                }
            }
        });
        return serviceRecord != null;
    }

    /**
     * The client binds to the proxy, not the plugin; the "pluginIntent" extra travels in the
     * wrapper for the follow-up call. A second bind with the same connection replaces the earlier
     * wrapper in the map.
     */
    public boolean bindService(Intent service, ServiceConnection conn, int flags) {
        ServiceConnectionWrapper connectionWrapper = new ServiceConnectionWrapper(conn, (Intent) service
                .getParcelableExtra("pluginIntent"));
        connectionWrappers.put(conn, connectionWrapper);
        return context.bindService(service, connectionWrapper, flags);
    }

    @Override
    public IBinder onBind(final Intent bindIntent) {
        // Each bind returns a fresh stub, and each stub remembers the record it connected to.
        // Despite its name, startService is what disconnect calls to release a binding.
        return new PluginServiceBinder.Stub() {

            private ServiceRecord serviceRecord;

            @Override
            public void startService(Intent intent) throws RemoteException {
                try {
                    if (serviceRecord == null) {
                        return;
                    }
                    // With two clients bound, the count goes 2, 1, 0; only the step to 0 calls
                    // onUnbind, and the service is released then if it was never started.
                    serviceRecord.bindCount--;
                    if (serviceRecord.bindCount <= 0) {
                        serviceRecord.bindCount = 0;
                        serviceRecord.service.onUnbind(intent);
                        if (!serviceRecord.started) {
                            releaseService(intent.getComponent());
                        }
                    }
                } catch (Exception e) {
                    CrashReporter.saveError(e);
                }
            }

            @Override
            public void startServiceWithCallback(Intent intent, final PluginServiceBinderCallback callback)
                    throws RemoteException {
                // Resolution uses the proxy's bind intent captured by onBind, not the intent
                // argument.
                withServiceRecord(bindIntent, new ServiceRecordCallback() {

                    @Override
                    public void onRecordReady(Intent intent, ServiceRecord record) {
                        if (record != null) {
                            // The plugin's onBind runs once per record, and its binder is reused
                            // for later clients. A count of 0 with a cached binder means every
                            // client had left, so onRebind is called first.
                            if (record.binder == null) {
                                record.binder = record.service.onBind(intent);
                                record.bindCount = 1;
                            } else {
                                if (record.bindCount == 0) {
                                    record.service.onRebind(intent);
                                }
                                record.bindCount++;
                            }
                            serviceRecord = record;
                            IBinder binder = record.binder;
                            try {
                                // No callback is sent when the record is null, so the client's
                                // connection is never notified in that case.
                                callback.onServiceConnected(intent.getComponent(), binder);
                            } catch (RemoteException e) {
                                CrashReporter.saveError(e);
                            }
                        }
                    }
                });

            }
        };
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        for (ServiceRecord serviceRecord : serviceRecords.values()) {
            serviceRecord.service.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Gives surviving records whatever proxy is currently set, since records can outlive a
     * destroyed proxy instance when auto-resume keeps them.
     */
    @Override
    public void onCreate() {
        for (ServiceRecord serviceRecord : serviceRecords.values()) {
            serviceRecord.service.setProxy(getProxyService());
        }
    }

    /**
     * While records exist, either the proxy is restarted so they keep running, or all of them are
     * destroyed and cleared; the proxy reference is dropped only when none exist.
     */
    @Override
    public void onDestroy() {
        if (!serviceRecords.isEmpty()) {
            if (STeamerConfiguration.getInstance().isAutoResumeProxyService()) {
                context.startService(new Intent(context, getProxyService().getClass()));
            } else {
                for (ServiceRecord serviceRecord : serviceRecords.values()) {
                    serviceRecord.service.onDestroy();
                }
                serviceRecords.clear();
            }
        } else {
            proxyService = null;
        }
    }

    @Override
    public void onLowMemory() {
        for (ServiceRecord serviceRecord : serviceRecords.values()) {
            serviceRecord.service.onLowMemory();
        }
    }

    @Override
    public void onRebind(Intent intent) {
        // Intents without a component are ignored, so no plugin lookup is done for them.
        if (intent == null || intent.getComponent() == null) {
            return;
        }
        withServiceRecord(intent, new ServiceRecordCallback() {

            @Override
            public void onRecordReady(Intent intent, ServiceRecord serviceRecord) {
                if (serviceRecord != null) {
                    serviceRecord.service.onRebind(intent);
                }
            }
        });
    }

    /**
     * Delegates with flags 0.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        onStartCommand(intent, 0, startId);
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // The plugin's return value replaces this default only if the callback runs before
        // withServiceRecord returns; otherwise the default is returned.
        final ResultHolder<Integer> holder = new ResultHolder<Integer>();
        // START_STICKY_COMPATIBILITY (0) for legacy target SDKs, otherwise START_STICKY (1)
        holder.value = isLegacySdk ? 0 : 1;
        if (intent != null) {
            withServiceRecord(intent, new ServiceRecordCallback() {

                @Override
                public void onRecordReady(Intent intent, ServiceRecord serviceRecord) {
                    if (serviceRecord != null) {
                        serviceRecord.started = true;
                        holder.value = serviceRecord.service.onStartCommand(intent, flags, startId);
                    } else if (intent != null) {
                        releaseService(intent.getComponent());
                    }
                }
            });
        }
        return holder.value;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        for (ServiceRecord serviceRecord : serviceRecords.values()) {
            serviceRecord.service.onTaskRemoved(rootIntent);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        for (ServiceRecord serviceRecord : serviceRecords.values()) {
            serviceRecord.service.onTrimMemory(level);
        }
    }

    /**
     * Returns false unless a record is found before withServiceRecord returns, in which case the
     * plugin's onUnbind result is used.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        final ResultHolder<Boolean> holder = new ResultHolder<Boolean>();
        holder.value = false;
        if (intent == null || intent.getComponent() == null) {
            return holder.value;
        }
        withServiceRecord(intent, new ServiceRecordCallback() {

            @Override
            public void onRecordReady(Intent intent, ServiceRecord serviceRecord) {
                if (serviceRecord != null) {
                    holder.value = serviceRecord.service.onUnbind(intent);
                }
            }
        });
        return holder.value;
    }

    /**
     * Lets anonymous callbacks write a value that the enclosing method then returns.
     */
    private static class ResultHolder<T> {
        T value;
    }

    private interface ServiceRecordCallback {
        void onRecordReady(Intent intent, ServiceRecord serviceRecord);
    }

    /**
     * bindCount counts client bindings through proxy stubs, and started is set by onStartCommand;
     * both must be clear before releaseService destroys the service.
     */
    private class ServiceRecord {
        PluginService service;
        IBinder binder;
        int bindCount;
        boolean started;
    }

    /**
     * Sits between a client connection and the proxy binder, keeping the wrapped plugin intent for
     * both the connect and the disconnect calls.
     */
    private class ServiceConnectionWrapper implements ServiceConnection {
        private ServiceConnection connection;
        private PluginServiceBinder proxy;
        private Intent intent;

        public ServiceConnectionWrapper(ServiceConnection connection, Intent intent) {
            this.connection = connection;
            this.intent = intent;
        }

        public void disconnect() {
            if (proxy != null) {
                try {
                    proxy.startService(intent);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                throw new IllegalArgumentException("Service not registered: " + connection);
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            try {
                proxy = PluginServiceBinder.Stub.asInterface(binder);
                // Asks the proxy stub for the plugin's binder; a null binder means no plugin
                // service could be bound, so the client connection is unbound instead of notified.
                proxy.startServiceWithCallback(intent, new PluginServiceBinderCallback.Stub() {

                    @Override
                    public void onServiceConnected(ComponentName name, IBinder binder) throws RemoteException {
                        if (binder != null) {
                            connection.onServiceConnected(name, binder);
                        } else {
                            unbindConnection(connection);
                        }
                    }
                });
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Reports the plugin component from the wrapped intent rather than the proxy's name.
            connection.onServiceDisconnected(intent.getComponent());
        }
    }
}
