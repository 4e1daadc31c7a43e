/*
 * AuthLauncher for WeChat. start opens WechatTransitActivity from the stored context,
 * BaseWXEntryActivity marks the session authorized and passes in the auth code, and
 * authorizeWithCode exchanges that code for a token through the client. WechatTransitActivity
 * reads the authorized flag to tell a completed auth from a cancel.
 */
package com.sohu.newsclient.regist.auth;

import android.content.Intent;

public class WechatLoginSession extends AuthLauncher {
    private boolean authorized;

    public WechatLoginSession() {
    }

    protected String validate() {
        return null;
    }

    public void authorizeWithCode(String appCode) {
        // The WeChat app id and the secret kept in weiboAppKey both come from getScenarioKey().
        this.manager.fetchAccessToken(this.getScenarioKey().appId, this.getScenarioKey().weiboAppKey, appCode, new QqTokenCallback(this), new QqErrorCallback(this));
    }

    protected void launch(String accessToken, String expireIn, String openId, String call) {
        this.manager.syncShareToken(this.key, this.secret, accessToken, expireIn, openId, call, this.getCallback());
    }

    public void setAuthorized(boolean authorized) {
        this.authorized = authorized;
    }

    protected void start() {
        Intent intent = new Intent(this.context, WechatTransitActivity.class);
        intent.addFlags(268435456);
        this.context.startActivity(intent);
    }

    public boolean getAuthorized() {
        return this.authorized;
    }
}
