/*
 * On an HTTP exception, posts failure -2 to a WechatLoginSession's callback on the main thread and
 * clears the session's loggingIn flag. QqTokenCallback also calls it with a null exception when
 * the token reply carried an errcode.
 */
package com.sohu.newsclient.regist.auth;

import com.sohu.android.plugin.network.BaseHttpClient;

import java.net.URL;

class QqErrorCallback implements BaseHttpClient.HttpErrorCallBack {
    final WechatLoginSession manager;

    QqErrorCallback(WechatLoginSession manager) {
        this.manager = manager;
    }

    @Override
    public void onException(URL topic, Exception error) {
        // Called on the HTTP thread; LoginCallback hears -2 on the main thread.
        manager.manager.postToMain(new Runnable() {
            @Override
            public void run() {
                // The callback is looked up through the weak reference when the task runs, so it
                // may be gone by then.
                if (manager.getCallback() != null) {
                    manager.getCallback().onFailure(-2);
                }
            }
        });
        manager.loggingIn = false;
    }
}
