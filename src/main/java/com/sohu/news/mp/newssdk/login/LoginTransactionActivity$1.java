/*
 * Login callback that turns the outcome into this activity's result code and then finishes it.
 * Success gives -1 (RESULT_OK), failure codes -3, -4 and -5 pass through unchanged, and any other
 * failure code becomes 0 (RESULT_CANCELED).
 */
package com.sohu.news.mp.newssdk.login;

class LoginTransactionActivity$1 implements IloginForNewsSDK.LoginCallback {
    final LoginTransactionActivity this$0;

    LoginTransactionActivity$1(LoginTransactionActivity loginTransactionActivity) {
        this.this$0 = loginTransactionActivity;
    }

    public void onFailure(int statusCode) {
        if (statusCode == -3 || statusCode == -4 || statusCode == -5) {
            this.this$0.setResult(statusCode);
        } else {
            this.this$0.setResult(0);
        }
        this.this$0.finish();
    }

    public void onSuccess(String tempPhone) {
        this.this$0.setResult(-1);
        this.this$0.finish();
    }
}
