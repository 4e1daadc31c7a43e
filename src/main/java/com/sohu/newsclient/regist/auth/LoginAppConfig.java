/*
 * Plain holder for one login platform's app id, redirect URL and key. The three-argument
 * constructor takes the key first, then the app id, then the redirect URL.
 */
package com.sohu.newsclient.regist.auth;

public final class LoginAppConfig {
    public String appId;
    public String redirectUrl;
    public String weiboAppKey;

    public LoginAppConfig() {
    }

    public LoginAppConfig(String weiboAppKey, String appId, String redirectUrl) {
        this.redirectUrl = redirectUrl;
        this.weiboAppKey = weiboAppKey;
        this.appId = appId;
    }
}
