package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the QQ SDK's Tencent class, a sign-in service. login() opens the QQ login for a
 * result (request code 11101); onActivityResultData() turns that result into the listener's
 * answer: RESULT_OK signs in this stand-in's QQ account (its openid, access_token and expires_in
 * as the login JSON), any other result is a cancel. It keeps no stored session.
 */
public class Tencent {
    public static final int REQUEST_LOGIN = 11101;
    static final String OPEN_ID = "QQ0000000000000000000000000001";
    static final String ACCESS_TOKEN = "qq-token-0001";
    static final String EXPIRES_IN = "7776000";

    private final String appId;
    private final Context context;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context.getApplicationContext());
    }

    public boolean isSessionValid() {
        return false;
    }

    public void logout(Context context) {
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        Intent intent = new Intent("com.tencent.qq.login");
        intent.setPackage("com.tencent.mobileqq");
        intent.putExtra("appid", appId);
        intent.putExtra("scope", scope);
        activity.startActivityForResult(intent, REQUEST_LOGIN);
        return 0;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (listener == null) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.onCancel();
            return true;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("ret", 0);
            json.put("openid", OPEN_ID);
            json.put("access_token", ACCESS_TOKEN);
            json.put("expires_in", EXPIRES_IN);
            listener.onComplete(json);
        } catch (JSONException e) {
            listener.onError(new UiError(-4, e.getMessage(), null));
        }
        return true;
    }
}
