/*
 * Login callback that returns a picture captcha to the caller. On success the string goes into the
 * extra "pic_captcha" with result -1 (RESULT_OK). On failure the activity finishes without setting
 * a result, so the caller sees whatever result was set before, RESULT_CANCELED by default.
 */
package com.sohu.news.mp.newssdk.login;

import android.content.Intent;

class LoginTransactionActivity$2 implements IloginForNewsSDK.LoginCallback {
    final LoginTransactionActivity this$0;

    LoginTransactionActivity$2(LoginTransactionActivity loginTransactionActivity) {
        this.this$0 = loginTransactionActivity;
    }

    public void onFailure(int statusCode) {
        this.this$0.finish();
    }

    public void onSuccess(String pictureCaptcha) {
        Intent intent = new Intent();
        intent.putExtra("pic_captcha", pictureCaptcha);
        this.this$0.setResult(-1, intent);
        this.this$0.finish();
    }
}
