package com.sohu.newsclient.regist.auth;

import com.sohu.android.plugin.network.BaseHttpClient;

import java.net.URL;

class QqSsoLoginSuccessHandler implements BaseHttpClient.HttpSuccessCallBack {
    final LoginApiClient apiClient;
    final LoginCallback callback;

    QqSsoLoginSuccessHandler(LoginApiClient apiClient, LoginCallback callback) {
        this.apiClient = apiClient;
        this.callback = callback;
    }

    /**
     * A non-null info posts onSuccess; a null info, meaning the status was not 0, posts
     * onFailure(-2). loggingIn is cleared right after posting in both cases, even when there is no
     * callback.
     */
    public void handleResult(URL url, UserBaseInfo info) {
        if (info != null) {
            if (this.callback != null) {
                this.apiClient.postToMain(new QqSsoLoginSuccessRunnable(this, info));
            }
        } else if (this.callback != null) {
            this.apiClient.postToMain(new QqSsoLoginFailureRunnable(this));
        }

        this.apiClient.session.loggingIn = false;
    }

    public void onResponse(URL url, Object o) {
        // This cast relies on QqSsoLoginMapper, the mapper for this request, returning only a
        // UserBaseInfo or null.
        this.handleResult(url, (UserBaseInfo)o);
    }
}
