/*
 * Host service that stands in either for a plugin's PluginService or, when no component is named,
 * for the PluginServiceManager. attachBaseContext resolves the delegate. If the plugin is already
 * initialized, the plugin service is built at once; otherwise background init starts, and
 * onPluginInited completes the load. Lifecycle calls that arrive before the delegate exists are
 * queued as Runnables and replayed in order once it loads. Intents passed on get the delegate's
 * class loader for their extras.
 */
package com.sohu.android.plugin.app;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.IBinder;
import android.widget.Toast;

import com.sohu.android.plugin.crash.CrashReporter;
import com.sohu.android.plugin.internal.PluginServiceManager;
import com.sohu.android.plugin.internal.SHPluginLoader;
import com.sohu.android.plugin.internal.SHPluginMananger;

import java.util.LinkedList;
import java.util.Queue;

public class ProxyService extends Service implements SHPluginLoader.OnPluginInitCallback{

    /**
     * state only moves forward. It is DETATCH until a delegate is set, DETATCHED once one exists,
     * and CREATED after the delegate's onCreate has run.
     */
    private static final int STATE_DETATCH = 0;
    private static final int STATE_DETATCHED = 1;
    private static final int STATE_CREATED = 2;
    private int state = STATE_DETATCH;

    /**
     * Set in onCreate when the host targets an SDK below ECLAIR; it changes only the value
     * onStartCommand returns.
     */
    private boolean compatibilityMode = false;

    private PluginServiceLifecycle delegate;

    /**
     * Actions recorded before the delegate exists, run in FIFO order by drainPendingActions.
     */
    private Queue<Runnable> pendingActions = new LinkedList<Runnable>();

    /**
     * Runs the action at once when a delegate exists. Otherwise it queues the action and calls
     * initDelegate again. That call may load the delegate synchronously and drain the queue,
     * including this action, before it returns.
     */
    private void runOrQueue(Runnable action) {
        if (state >= STATE_DETATCHED) {
            action.run();
        } else {
            pendingActions.add(action);
            initDelegate();
        }
    }

    /**
     * Builds the plugin service once: it instantiates the component class, points it back at this
     * proxy and attaches the plugin's base context. A creation failure is saved through
     * CrashReporter, stops this service and returns false, so callers skip the delegate.
     */
    private boolean ensureServiceLoaded() {
        if (state < STATE_DETATCHED) {
            ComponentName component = getPluginComponentName();
            SHPluginLoader pluginLoader = SHPluginMananger.sharedInstance(this.getBaseContext()).loadPlugin(component.getPackageName());
            PluginService pluginService;
            try {
                pluginService = (PluginService) pluginLoader.newComponent(component.getClassName());
            } catch (Exception e) {
                CrashReporter.saveError(e);
                stopSelf();
                return false;
            }
            pluginService.setProxy(this);
            pluginService.attachBaseContext(pluginLoader.getPluginBaseContext());
            delegate = pluginService;
            state = STATE_DETATCHED;
        }
        // The queue is drained on every successful call, not only the first, so actions queued
        // during background init are flushed here.
        drainPendingActions();
        return true;
    }

    /**
     * Makes sure the delegate's onCreate runs once, whichever of onCreate, onBind or onRebind
     * reaches it first.
     */
    private void createDelegate() {
        if (state < STATE_CREATED) {
            delegate.onCreate();
            state = STATE_CREATED;
        }
    }

    private void initDelegate() {
        if(state>=STATE_DETATCHED){
            return;
        }
        if(getPluginComponentName()!=null){
            final SHPluginLoader pluginLoader=SHPluginMananger.sharedInstance(this.getBaseContext()).loadPlugin(getPluginComponentName().getPackageName());
            boolean inited=pluginLoader.isInited();
            if(inited){
                ensureServiceLoaded();
            }else{
                pluginLoader.initInBackground(this);
            }
        }else{
            // The manager path sets DETATCHED immediately and does not drain the queue.
            PluginServiceManager manager = PluginServiceManager.getInstance(this);
            manager.setProxyService(this);
            delegate=manager;
            state=STATE_DETATCHED;
        }
    }

    private void drainPendingActions() {
        while(true) {
            Runnable action = pendingActions.poll();
            if (action == null) {
                return;
            }
            action.run();
        }
    }

    /**
     * The base class names no component, so the PluginServiceManager path is taken unless a
     * subclass overrides this.
     */
    public ComponentName getPluginComponentName(){
        return null;
    }

    public String getDefaultPluginName(){
        return "com.sohu.newsclient.lite.channel";
    }

    public String getDefaultPluginName(Intent intent){
        return getDefaultPluginName();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Resolution starts before onCreate, so a plugin that is already initialized is ready when
        // the first lifecycle call arrives.
        initDelegate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // onBind is not queued. It loads the delegate synchronously, returns null if that fails,
        // and runs createDelegate, so binding works even if onCreate's queued action has not run
        // yet.
        if(!ensureServiceLoaded()){
            return null;
        }
        createDelegate();
        return delegate.onBind(intent);
    }

    @Override
    public boolean onUnbind(final Intent intent) {
        // Returns false when no delegate was ever set.
        return delegate!=null && delegate.onUnbind(withClassLoader(intent));
    }

    @Override
    public void onRebind(final Intent intent) {
        if(!ensureServiceLoaded()){
            return;
        }
        createDelegate();
        delegate.onRebind(withClassLoader(intent));
    }

    @Override
    public void onCreate() {
        int nTarget = getApplicationInfo().targetSdkVersion;
        if(nTarget<Build.VERSION_CODES.ECLAIR){
            compatibilityMode=true;
        }
        runOrQueue(new Runnable() {
            @Override
            public void run() {
                createDelegate();
            }
        });
    }

    /** reveived call from old method {@link android.app.Service#onStart(android.content.Intent, int)}, not override it, use {@link #onStartCommand(android.content.Intent, int, int)}
     */
    @Override
    public void onStart(final Intent intent, final int startId) {
        runOrQueue(new Runnable() {
            @Override
            public void run() {
                delegate.onStart(withClassLoader(intent), startId);
            }
        });

    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        runOrQueue(new Runnable() {
            @Override
            public void run() {
                delegate.onStartCommand(withClassLoader(intent), flags, startId);
            }
        });
        // The result is decided here, not by the delegate, because the delegate's call may still
        // be queued. For example, a target SDK below ECLAIR yields START_STICKY_COMPATIBILITY; any
        // other yields START_STICKY.
        return compatibilityMode ? START_STICKY_COMPATIBILITY : START_STICKY;
    }

    @Override
    public void onDestroy() {
        runOrQueue(new Runnable(){
            @Override
            public void run() {
                if(delegate!=null){
                    delegate.onDestroy();
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        runOrQueue(new Runnable() {
            @Override
            public void run() {
                delegate.onConfigurationChanged(newConfig);
            }
        });
    }

    @Override
    public void onLowMemory() {
        runOrQueue(new Runnable(){
            @Override
            public void run() {
                if(delegate !=null){
                    delegate.onLowMemory();
                }
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onTrimMemory(final int level) {
        runOrQueue(new Runnable() {
            @Override
            public void run() {
                if(delegate !=null){
                    delegate.onTrimMemory(level);
                }
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void onTaskRemoved(final Intent rootIntent) {
        runOrQueue(new Runnable() {
            @Override
            public void run() {
                if(delegate !=null){
                    delegate.onTaskRemoved(withClassLoader(rootIntent));
                }
            }
        });
    }


    /**
     * Plugin Parcelable extras can be unparcelled only with the delegate's class loader. Null
     * intents pass through, and without a delegate the intent is returned unchanged.
     */
    Intent withClassLoader(Intent originalIntent) {
        if (originalIntent == null) return null;
        if (delegate != null) {
            originalIntent.setExtrasClassLoader(delegate.getClass().getClassLoader());
        }
        return originalIntent;
    }

    /**
     * Called when background init finishes. On success the delegate is loaded and the queued
     * actions replay. On failure a short toast is shown and the service stops, and the queue is
     * never replayed.
     */
    @Override
    public void onPluginInited(SHPluginLoader pluginLoader, boolean inited) {
        if(inited){
            ensureServiceLoaded();
        }else{
            Toast.makeText(this,"插件加载失败",Toast.LENGTH_SHORT).show();
            stopSelf();
        }
    }
}
