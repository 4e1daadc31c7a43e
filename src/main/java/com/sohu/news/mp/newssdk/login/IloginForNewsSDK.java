package com.sohu.news.mp.newssdk.login;

import android.app.Activity;

/**
 * The host's sign-in for the news SDK, registered with
 * SohuNewsAssistant.onApplicationStartForNewsLogin and driven by LoginTransactionActivity.
 */
public interface IloginForNewsSDK {

    /**
     * The outcome of one sign-in step: a value on success, a status code on failure.
     */
    interface LoginCallback {
        void onSuccess(String value);

        void onFailure(int statusCode);
    }

    /**
     * Signs in by phone; success gives the phone number used.
     */
    void login(Activity activity, LoginCallback callback);

    /**
     * Fetches a picture captcha; success gives the captcha.
     */
    void getPictureCaptcha(Activity activity, LoginCallback callback);
}
