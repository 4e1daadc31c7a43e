/*
 * Error callback for the QQ SSO request. On an exception it posts onFailure(-2) to the main thread
 * when a callback exists. It always clears the session's loggingIn flag, and it does so on the
 * thread that delivered the error.
 */
package com.sohu.newsclient.regist.auth;

import com.sohu.android.plugin.network.BaseHttpClient;

import java.net.URL;

class QqSsoLoginErrorHandler implements BaseHttpClient.HttpErrorCallBack {
    final LoginApiClient apiClient;
    final LoginCallback callback;

    QqSsoLoginErrorHandler(LoginApiClient apiClient, LoginCallback callback) {
        this.apiClient = apiClient;
        this.callback = callback;
    }

    public void onException(URL url, Exception exception) {
        if (this.callback != null) {
            this.apiClient.postToMain(new QqSsoLoginErrorRunnable(this));
        }

        this.apiClient.session.loggingIn = false;
    }
}
