/*
 * HTTP client for the login flows. Each method builds a query map and issues a GET through
 * BaseHttpClient, giving it a mapper that parses the response, a success callback and an error
 * callback. fetchAccessToken takes its callbacks from the caller. The other three build their own
 * from a LoginCallback, and those callbacks use postToMain to reach the main thread.
 */
package com.sohu.newsclient.regist.auth;

import android.os.Handler;

import com.sohu.android.plugin.network.BaseHttpClient;
import com.sohu.android.plugin.utils.Base64;

import java.util.HashMap;
import java.util.Map;

public class LoginApiClient extends BaseHttpClient {
    /**
     * AuthManager.newSession sets both fields before a session can send a request. postToMain and
     * the response handlers dereference them without null checks.
     */
    Handler mainHandler;
    AuthLauncher session;

    public LoginApiClient() {
    }

    /**
     * The system property reader.server (a base URL) takes the place of every host below; unset,
     * the hosts stay as written.
     */
    static String host(String defaultHost) {
        String server = System.getProperty("reader.server");
        // An empty value counts as unset. The request path is appended directly after the returned
        // host, so a set value should not end with a slash.
        return server == null || server.length() == 0 ? defaultHost : server;
    }

    final void postToMain(Runnable runnable) {
        this.mainHandler.post(runnable);
    }

    /**
     * Fetches the user profile for a known userId and token. The key and secret go out as p1 and
     * gid, and the mapper also receives info.
     */
    void fetchUserInfo(String key, String secret, UserBaseInfo info, LoginCallback callback) {
        Map<String, String> paramMap = new HashMap();
        paramMap.put("userId", info.userId);
        paramMap.put("p1", key);
        paramMap.put("gid", secret);
        paramMap.put("token", info.token);
        paramMap.put("apiVersion", "36");
        paramMap.put("version", "2.1");
        paramMap.put("logintype", "25");
        this.GET(host("https://api.news.example") + "/api/userinfo/user.go", paramMap, new QqUserInfoMapper(this, info), new QqUserInfoCallback(this, callback), new QqErrorHandler(this, callback));
    }

    /**
     * WeChat OAuth code exchange. The app id, the secret stored in weiboAppKey and the code go out
     * with grant_type authorization_code. OAuthTokenMapper parses the reply, and the result goes
     * to the callbacks the caller supplied.
     */
    void fetchAccessToken(String appId, String weiboAppKey, String appCode, HttpSuccessCallBack qqTokenCallback, HttpErrorCallBack qqErrorCallback) {
        Map<String, String> paramMap = new HashMap();
        paramMap.put("appid", appId);
        paramMap.put("secret", weiboAppKey);
        paramMap.put("code", appCode);
        paramMap.put("grant_type", "authorization_code");
        this.GET(host("https://api.weixin.qq.com") + "/sns/oauth2/access_token", paramMap, new OAuthTokenMapper(this), qqTokenCallback, qqErrorCallback);
    }

    /**
     * Sends a third-party token to the news server. Note the parameter names: the openId argument
     * is sent as appId, and call is sent as openId.
     */
    void syncShareToken(String key, String secret, String accessToken, String expireIn, String openId, String call, LoginCallback callback) {
        Map<String, String> paramMap = new HashMap();
        paramMap.put("token", accessToken);
        paramMap.put("expire", expireIn);
        paramMap.put("appId", openId);
        paramMap.put("openId", call);
        paramMap.put("version", "1.0");
        paramMap.put("appId", openId);
        paramMap.put("p1", key);
        paramMap.put("gid", secret);
        this.GET(host("https://api.news.example") + "/api/share/v4/synctoken.go", paramMap, new SohuUserInfoMapper(this), new SohuUserInfoCallback(this, callback), new SohuErrorHandler(this, callback));
    }

    /**
     * QQ single sign-on against the news server. c is sent Base64-encoded from its
     * platform-default bytes, and a null c throws before any request is made. The parsed
     * UserBaseInfo, or null, goes to QqSsoLoginSuccessHandler.
     */
    void qqSsoLogin(String c, String origin, String key, String secret, String appId, String openId, String accessToken, LoginCallback callback) {
        Map<String, String> paramMap = new HashMap();
        paramMap.put("c", new String(Base64.encode(c.getBytes())));
        paramMap.put("origin", "1");
        paramMap.put("logintype", "23");
        paramMap.put("appId", appId);
        paramMap.put("openId", openId);
        paramMap.put("accessToken", accessToken);
        paramMap.put("version", "3.0");
        paramMap.put("p1", key);
        paramMap.put("gid", secret);
        this.GET(host("https://onlinetestapi.news.example") + "/api/share/qqSsoLogin.go", paramMap, new QqSsoLoginMapper(this), new QqSsoLoginSuccessHandler(this, callback), new QqSsoLoginErrorHandler(this, callback));
    }
}
