package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

/**
 * Stand-in for the Weibo SDK's SsoHandler, a sign-in service. authorize() opens the Weibo login
 * for a result (request code 32973); authorizeCallBack() turns that result into the listener's
 * answer: RESULT_OK signs in this stand-in's Weibo account (access_token, expires_in, uid), any
 * other result is a cancel.
 */
public class SsoHandler {
    public static final int REQUEST_SSO = 32973;
    static final String UID = "1900000001";
    static final String ACCESS_TOKEN = "wb-token-0001";
    static final String EXPIRES_IN = "157679999";

    private final Activity activity;
    private final AuthInfo authInfo;
    private WeiboAuthListener listener;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.activity = activity;
        this.authInfo = authInfo;
    }

    public void authorize(WeiboAuthListener listener) {
        this.listener = listener;
        Intent intent = new Intent("com.sina.weibo.sso");
        intent.setPackage("com.sina.weibo");
        intent.putExtra("appKey", authInfo.getAppKey());
        intent.putExtra("redirectUri", authInfo.getRedirectUrl());
        intent.putExtra("scope", authInfo.getScope());
        activity.startActivityForResult(intent, REQUEST_SSO);
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_SSO || listener == null) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.onCancel();
            return;
        }
        Bundle values = new Bundle();
        values.putString("access_token", ACCESS_TOKEN);
        values.putString("expires_in", EXPIRES_IN);
        values.putString("uid", UID);
        listener.onComplete(values);
    }
}
