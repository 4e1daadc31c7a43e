/*
 * Base entry activity that receives WeChat SDK callbacks for the current WechatLoginSession.
 * onCreate takes the session from AuthManager, builds the IWXAPI with the subclass's app id and
 * hands it the launching intent. onNewIntent does the same for later intents, and onResp passes a
 * successful auth code back to the session before finishing. If a subclass makes
 * isRegisterOnCreate return false, wxApi stays null and no intent reaches the SDK.
 */
package com.sohu.newsclient.regist.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public abstract class BaseWXEntryActivity extends Activity implements IWXAPIEventHandler {
    protected IWXAPI wxApi;
    private WechatLoginSession loginSession;

    public BaseWXEntryActivity() {
    }

    protected abstract String getAppId();

    protected boolean isRegisterOnCreate() {
        return true;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The session is taken only when it is a WechatLoginSession. Otherwise loginSession stays
        // null and onResp only finishes the activity.
        if (AuthManager.getInstance() != null && AuthManager.getInstance().getSession() instanceof WechatLoginSession) {
            this.loginSession = (WechatLoginSession)AuthManager.getInstance().getSession();
        }

        if (this.isRegisterOnCreate()) {
            this.wxApi = WXAPIFactory.createWXAPI(this, this.getAppId(), true);
            // registerApp is skipped when WeChat is not installed, but handleIntent still runs.
            if (this.wxApi.isWXAppInstalled()) {
                this.wxApi.registerApp(this.getAppId());
            }

            this.wxApi.handleIntent(this.getIntent(), this);
        }

    }

    protected void onDestroy() {
        super.onDestroy();
        if (this.wxApi != null) {
            this.wxApi.detach();
        }
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() pointing at the newest intent, not the one that created the
        // activity.
        this.setIntent(intent);
        if (this.wxApi != null) {
            this.wxApi.handleIntent(intent, this);
        }

    }

    public void onReq(BaseReq req) {
    }

    /**
     * An auth answer with errCode 0 marks the session authorized and exchanges its code for the
     * account. Any other answer leaves the session unauthorized, so WechatTransitActivity reports
     * the cancel when it resumes.
     */
    public void onResp(BaseResp resp) {
        if (this.loginSession != null && resp instanceof SendAuth.Resp && resp.errCode == 0) {
            this.loginSession.setAuthorized(true);
            this.loginSession.authorizeWithCode(((SendAuth.Resp) resp).code);
        }

        this.finish();
    }

}
