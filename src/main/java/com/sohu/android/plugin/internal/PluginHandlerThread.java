package com.sohu.android.plugin.internal;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * 为SDK提供两个Looper(其中一个为主线程的Looper)，这两个Looper为整个Steamer服务
 *
 */
public class PluginHandlerThread extends HandlerThread {

    private static final PluginHandlerThread thread = new PluginHandlerThread();
    private static final Handler mainLooperHandler = new Handler(Looper.getMainLooper());
    private static final Handler defaultLooperHandler;

    static {
        // Started in the static initializer so getLooper(), which blocks until the looper is
        // prepared, can back defaultLooperHandler.
        thread.start();
        defaultLooperHandler = new Handler(thread.getLooper());
    }

    public PluginHandlerThread() {
        super("PluginHandlerThread");
    }

    /**
     * 获取默认的Handler
     *
     * @return the handler for default tasks
     */
    public static Handler defaultHandler() {
        return defaultLooperHandler;
    }

    /**
     * Get the HandlerThread instance
     *
     * @return HandlerThread
     */
    public static PluginHandlerThread handlerThread() {
        return thread;
    }

    /**
     * 获取主线程的Handler
     *
     * @return the UI thread handler
     */
    public static Handler mainHandler() {
        return mainLooperHandler;
    }

    /**
     * Helper method to run code in UI thread.
     *
     * @param runnable The runnable code to run.
     */
    public static void runInUIThread(Runnable runnable) {
        // Runs at once on the main thread, otherwise is posted and runs later. The caller cannot
        // assume completion on return.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler().post(runnable);
        }
    }
}
