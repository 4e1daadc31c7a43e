/*
 * Invisible activity that sends the WeChat auth request for the current WechatLoginSession and
 * reports a cancel when the user comes back without authorizing. The first onResume checks that
 * WeChat is installed and sends the request. The next onResume, after WeChat hands control back,
 * is where the result is judged.
 */
package com.sohu.newsclient.regist.auth;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WechatTransitActivity extends Activity {
    /**
     * Static and shared by all instances; this class only reads it.
     */
    public static boolean authResultReceived;
    private AuthLauncher loginSession;
    private boolean authRequested = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AuthManager.getInstance() != null && AuthManager.getInstance().getSession() instanceof WechatLoginSession) {
            this.loginSession = AuthManager.getInstance().getSession();
        } else {
            this.finish();
        }

    }

    protected void onResume() {
        super.onResume();
        if (this.authRequested) {
            // Returning from WeChat: report a cancel unless a result already arrived
            boolean authorized = ((WechatLoginSession)this.loginSession).getAuthorized();
            // Example: the user backs out of WeChat, so onResp never set authorized and
            // authResultReceived is false; the callback then gets -3. When authorized is true, no
            // failure is reported here.
            if (!authResultReceived && !authorized && this.loginSession.getCallback() != null) {
                this.loginSession.getCallback().onFailure(-3);
            }

            // loggingIn is cleared on this path even when authorization succeeded.
            this.loginSession.loggingIn = false;
            if (!this.isFinishing()) {
                this.finish();
            }

        } else {
            IWXAPI wxApiInstance = WXAPIFactory.createWXAPI(this.loginSession.context, this.loginSession.getScenarioKey().appId, true);
            // Without WeChat installed the callback gets -5 and no request is sent.
            if (!wxApiInstance.isWXAppInstalled()) {
                if (this.loginSession.getCallback() != null) {
                    this.loginSession.getCallback().onFailure(-5);
                }

                this.loginSession.loggingIn = false;
                if (!this.isFinishing()) {
                    this.finish();
                }

            } else {
                SendAuth.Req authReq = new SendAuth.Req();
                authReq.scope = "snsapi_userinfo";
                authReq.state = "com.sohu.newsclient.test";
                wxApiInstance.sendReq(authReq);
                // Set only after sendReq, so the resume that follows WeChat's return takes the
                // first branch.
                this.authRequested = true;
            }
        }
    }
}
