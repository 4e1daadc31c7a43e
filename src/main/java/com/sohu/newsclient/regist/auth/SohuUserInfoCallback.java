/*
 * Receives the mapped user info for a Sohu login. A non-null result is posted to the callback as
 * success and null as failure -2, both on the main thread through postToMain. In either case
 * session.loggingIn is then cleared.
 */
package com.sohu.newsclient.regist.auth;

import com.sohu.android.plugin.network.BaseHttpClient;

import java.net.URL;

class SohuUserInfoCallback implements BaseHttpClient.HttpSuccessCallBack {
    final LoginApiClient manager;
    final LoginCallback callback;

    SohuUserInfoCallback(LoginApiClient manager, LoginCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    public void handleUserInfo(URL topic, UserBaseInfo mine) {
        if (mine != null) {
            if (callback != null) {
                manager.postToMain(new SohuSuccessNotifier(this, mine));
            }
        } else {
            if (callback != null) {
                manager.postToMain(new SohuFailureNotifier(this));
            }
        }
        // The flag is cleared on this HTTP thread, before the posted notifier runs, whether or not
        // a callback was set.
        manager.session.loggingIn = false;
    }

    @Override
    public void onResponse(URL url, Object o) {
        handleUserInfo(url, (UserBaseInfo) o);
    }
}
