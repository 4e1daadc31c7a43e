/*
 * On a request exception, posts QqErrorNotifier to the main thread when a callback exists, then
 * clears session.loggingIn whether or not one was set.
 */
package com.sohu.newsclient.regist.auth;

import com.sohu.android.plugin.network.BaseHttpClient;

import java.net.URL;

class QqErrorHandler implements BaseHttpClient.HttpErrorCallBack {
    final LoginApiClient manager;
    final LoginCallback callback;

    QqErrorHandler(LoginApiClient manager, LoginCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onException(URL topic, Exception error) {
        // QqErrorNotifier calls the callback without a null check, so it is posted only when a
        // callback exists.
        if (callback != null) {
            manager.postToMain(new QqErrorNotifier(this));
        }
        manager.session.loggingIn = false;
    }
}
