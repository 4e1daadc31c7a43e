/*
 * Shows a two-button confirm dialog through the main handler and blocks the caller until the user
 * answers, returning true for ok and false for cancel. The posted runnable and the DialogResult
 * callbacks pass the answer back through a shared ResultHolder that also serves as the monitor.
 */
package com.sohu.android.plugin.utils;

import android.content.Context;

import com.sohu.android.plugin.internal.PluginHandlerThread;
import com.sohu.android.plugin.widget.DialogFactory;
import com.sohu.android.plugin.widget.DialogResult;

public class DownloadDialogUtils {
    private static class ResultHolder {
        boolean result;
        boolean done;
    }

    /**
     * This must not be called on the handler's own thread: the wait would block that thread before
     * the posted runnable could run, so done would never be set.
     */
    public static boolean showDialogAlert(final Context context, final long size, final DialogFactory factory) {
        final ResultHolder holder = new ResultHolder();
        PluginHandlerThread.mainHandler().post(new Runnable() {
            public void run() {
                StringBuilder sb = new StringBuilder("\u52a0\u8f7d\u5185\u5bb9\u6269\u5c55\u5305\u4eab\u53d7\u66f4\u591a\u54a8\u8be2\u670d\u52a1");
                if (size > 0) {
                    String sbSize = "0kb";
                    // 1048576 bytes or more show in M and smaller sizes in K, with two decimals.
                    // For example, 2621440 gives "2.50M" and 512 gives "0.50K". A size of 0 or
                    // less adds no size text.
                    if (size >= 1048576) {
                        sbSize = String.format("%.2fM", new Object[]{Float.valueOf(((float) size) / 1048576.0f)});
                    } else if (size > 0) {
                        sbSize = String.format("%.2fK", new Object[]{Float.valueOf(((float) size) / 1024.0f)});
                    }
                    sb.append(",\u6269\u5c55\u5305\u5927\u5c0f").append(sbSize);
                }
                sb.append(".\u79fb\u52a8\u7f51\u7edc\u4e0b\u52a0\u8f7d\u4f1a\u4ea7\u751f\u989d\u5916\u6d41\u91cf,\u662f\u5426\u7ee7\u7eed?");
                factory.showDialog(context, null, sb.toString(), "\u7ee7\u7eed\u4e0b\u8f7d", "\u53d6\u6d88", new DialogResult() {
                    public void cancel() {
                        synchronized (holder) {
                            holder.result = false;
                            holder.done = true;
                            holder.notifyAll();
                        }
                    }

                    public void ok() {
                        synchronized (holder) {
                            holder.result = true;
                            holder.done = true;
                            holder.notifyAll();
                        }
                    }
                });
            }
        });
        try {
            synchronized (holder) {
                // The loop guards against spurious wakeups, and holding the lock makes the
                // callback's writes visible here.
                while (!holder.done) {
                    holder.wait();
                }
            }
        } catch (InterruptedException e) {
            // On interrupt the wait ends early, and result stays false unless ok already ran.
            e.printStackTrace();
        }
        return holder.result;
    }
}
