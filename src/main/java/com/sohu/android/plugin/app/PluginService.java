package com.sohu.android.plugin.app;

import android.annotation.TargetApi;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.sohu.android.plugin.content.PluginContextWrapper;
import com.sohu.android.plugin.internal.PluginServiceManager;
import com.sohu.android.plugin.internal.SHPluginLoader;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public abstract class PluginService extends PluginContextWrapper implements PluginServiceLifecycle{

    public static final String TAG="PluginService";

    private ProxyService proxy;

    protected boolean mStartCompatibility = false;
    /**
     * Constant to return from {@link #onStartCommand}: compatibility
     * version of {@link #START_STICKY} that does not guarantee that
     * {@link #onStartCommand} will be called again after being killed.
     */
    public static final int START_STICKY_COMPATIBILITY = 0;

    /**
     * Constant to return from {@link #onStartCommand}: if this service's process is
     * killed while it is started (after returning from {@link #onStartCommand},
     * then leave it in the started state but don't retain this delivered intent.
     * Later the system will try to re-create the service.  Because it is in the
     * started state, it will guarantee to call {@link #onStartCommand} after
     * creating the new service instance; if there are not any pending start
     * commands to be delivered to the service, it will be called with a null
     * intent object, so you must take care to check for this.
     *
     * <p>This mode makes sense for things that will be explicitly started
     * and stopped to run for arbitrary periods of time, such as a service
     * performing background music playback.
     */
    public static final int START_STICKY = 1;

    /**
     * Constant to return from {@link #onStartCommand}: if this service's
     * process is killed while it is started (after returning from
     * {@link #onStartCommand}), and there are no new start intents to
     * deliver to it, then take the service out of the started state and don't
     * recreate until a future explicit call to {@link Context#startService Context.startService(Intent)}.  The
     * service will not receive a {@link #onStartCommand(Intent, int, int)} call with a null
     * intent because it will not be re-started if there are no pending Intents
     * to deliver.
     *
     * <p>This mode makes sense for things that want to do some work as a
     * result of being started, but can be stopped when under memory pressure
     * and will explicit start themselves again later to continue working
     * when needed.
     */
    public static final int START_NOT_STICKY = 2;

    /**
     * Constant to return from {@link #onStartCommand}: if this service's
     * process is killed while it is started (after returning from
     * {@link #onStartCommand}), then it will be scheduled for a restart
     * and the last delivered Intent re-delivered to it again via
     * {@link #onStartCommand}.  This Intent will remain scheduled for
     * redelivery until the service calls {@link
     * #stopSelf(int)} with the start ID provided to
     * {@link #onStartCommand}.  The
     * service will not receive a {@link #onStartCommand(Intent, int, int)} call with a null
     * intent because it will will only be re-started if it is not finished
     * processing all Intents sent to it (and any such pending events will
     * be delivered at the point of restart).
     */
    public static final int START_REDELIVER_INTENT = 3;

    /**
     * Bit for {@link #onStartCommand}: set if the intent is a redelivery
     * of a previously delivered intent.
     */
    public static final int START_FLAG_REDELIVERY = 0x0001;

    /** The start continuation option mask. */
    public static final int START_CONTINUATION_MASK = 0x000F;

    public PluginService() {
        super(null);
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        int nTarget = getApplicationInfo().targetSdkVersion;
        if(nTarget<Build.VERSION_CODES.ECLAIR){
            mStartCompatibility=true;
        }
    }

    public ProxyService getProxy() {
        return proxy;
    }

    public final PluginApplication getApplication(){
        return SHPluginLoader.getPluginLoader(this.getClass()).getApplication();
    }

    /** reveived call from old method {@link android.app.Service#onStart(android.content.Intent, int)}, not override it, use {@link #onStartCommand(android.content.Intent, int, int)}
     */
    public void onStart(Intent intent, int startId){
    }

    public int onStartCommand (Intent intent, int flags, int startId){
        onStart(intent, startId);
        return mStartCompatibility? START_STICKY_COMPATIBILITY : START_STICKY;
    }

    @Override
    public abstract IBinder onBind(Intent intent);

    @Override
    public boolean onUnbind(Intent intent) {
        return false;
    }

    @Override
    public void onRebind(Intent intent) {
    }


    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onTrimMemory(int level) {
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void onTaskRemoved(Intent rootIntent) {
    }

    protected void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        writer.println("nothing to dump");
    }

    public void setProxy(ProxyService proxy){
        this.proxy = proxy;
    }

    public void setProxy(Object proxy){
        setProxy((ProxyService)proxy);
    }

    /** Old API; only logs a warning. */
    @Deprecated
    public final void setForeground(boolean isForeground){
        Log.w(TAG, "setForeground: ignoring old API call on " + getClass().getName());
    }

    public final void startForeground(int id, Notification notification){
        proxy.startForeground(id, notification);
    }

    public final void stopForeground(boolean removeNotification){
        proxy.stopForeground(removeNotification);
    }

    public final void stopSelf(){
        stopSelf(-1);
    }

    public final void stopSelf(int startId){
        if(proxy !=null && proxy.getPluginComponentName()!=null){
            proxy.stopSelf(startId);
        }else{
            PluginServiceManager.getInstance(this).releaseService(new ComponentName(this, getClass().getName()));
        }

    }

    public final boolean stopSelfResult(int startId){
        if(proxy==null || proxy.getPluginComponentName()==null){
            return PluginServiceManager.getInstance(this).releaseService(new ComponentName(this,getClass().getName()));
        }
        return proxy.stopSelfResult(startId);
    }

}
