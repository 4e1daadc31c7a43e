/*
 * Handles a user-info reply: a non-null result goes on to fetchUserInfo with the stored key,
 * secret and callback, while null reports failure on the main thread and clears the session's
 * loggingIn flag.
 */
package com.sohu.newsclient.regist.auth;

import com.sohu.android.plugin.network.BaseHttpClient;

import java.net.URL;

class LoginInfoCallback implements BaseHttpClient.HttpSuccessCallBack {
	String appKey;
	String appSecret;
	LoginCallback callback;
	LoginApiClient manager;

	public void handleUserInfo(URL topic, UserBaseInfo mine) {
		if (mine != null) {
			manager.fetchUserInfo(appKey, appSecret, mine, callback);
		} else {
			if (callback != null) {
				// LoginFailureNotifier calls the callback with no null check, so it is posted only
				// when a callback exists.
				manager.postToMain(new LoginFailureNotifier(this));
			}
			manager.session.loggingIn = false;
		}
	}

	@Override
	public void onResponse(URL url, Object o) {
		handleUserInfo(url, (UserBaseInfo) o);
	}
}
