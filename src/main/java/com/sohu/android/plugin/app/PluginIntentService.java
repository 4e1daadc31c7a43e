package com.sohu.android.plugin.app;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

/**
 * Intents are handled one at a time, in arrival order, on a single worker thread created in
 * onCreate.
 */
public abstract class PluginIntentService extends PluginService {
    private boolean redelivery;
    private volatile ServiceHandler serviceHandler;
    private volatile Looper serviceLooper;
    private String name;

    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            PluginIntentService.this.onHandleIntent((Intent) msg.obj);
            // stopSelf with the start id stops the service only if no newer start has arrived
            // since.
            PluginIntentService.this.stopSelf(msg.arg1);
        }
    }

    public PluginIntentService(String name) {
        this.name = name;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        HandlerThread thread = new HandlerThread("IntentService[" + this.name + "]");
        thread.start();
        this.serviceLooper = thread.getLooper();
        this.serviceHandler = new ServiceHandler(this.serviceLooper);
    }

    @Override
    public void onDestroy() {
        // Intents still queued are dropped. super.onDestroy is not called.
        this.serviceLooper.quit();
    }

    protected abstract void onHandleIntent(Intent intent);

    @Override
    public void onStart(Intent intent, int startId) {
        Message msg = this.serviceHandler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;
        this.serviceHandler.sendMessage(msg);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onStart(intent, startId);
        // 3 is START_REDELIVER_INTENT and 2 is START_NOT_STICKY.
        return this.redelivery ? 3 : 2;
    }

    public void setIntentRedelivery(boolean enabled) {
        this.redelivery = enabled;
    }
}
