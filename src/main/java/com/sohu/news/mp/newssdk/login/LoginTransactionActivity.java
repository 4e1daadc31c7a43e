package com.sohu.news.mp.newssdk.login;

import android.app.Activity;
import android.os.Bundle;

import com.sohu.news.mp.newssdk.SohuNewsAssistant;

/**
 * Runs one sign-in step of the host's IloginForNewsSDK for the news plugin and returns its
 * outcome as the activity result: extra "transaction" "picCaptcha" fetches a picture captcha
 * (result extra "pic_captcha"), anything else signs in (RESULT_OK, or the failure code).
 */
public class LoginTransactionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IloginForNewsSDK newsLogin = SohuNewsAssistant.getNewsLogin();
        if (newsLogin == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        if ("picCaptcha".equals(getIntent().getStringExtra("transaction"))) {
            newsLogin.getPictureCaptcha(this, new LoginTransactionActivity$2(this));
        } else {
            newsLogin.login(this, new LoginTransactionActivity$1(this));
        }
    }
}
