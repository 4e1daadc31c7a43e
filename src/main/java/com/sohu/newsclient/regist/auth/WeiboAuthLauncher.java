/*
 * Weibo variant of AuthLauncher. validate() requires a config with weiboAppKey and then
 * redirectUrl, reporting only the first one missing. start() opens WeiboTransitActivity with a
 * new-task flag, and launch() passes the token, expiry, platform and openId with the launcher's
 * key and secret to syncShareToken.
 */
package com.sohu.newsclient.regist.auth;

import android.content.Intent;

public class WeiboAuthLauncher extends AuthLauncher {

    @Override
    protected String validate() {
        LoginAppConfig key = getScenarioKey();
        if (key == null)
            return "You must set ScenarioKey, call key()";
        if (key.weiboAppKey == null)
            return "You must set app_key in ScenarioKey";
        if (key.redirectUrl == null)
            return "You must set redirectUrl in ScenarioKey";
        return null;
    }

    @Override
    protected void launch(String accessToken, String expiresIn, String platform, String openId) {
        manager.syncShareToken(this.key, this.secret, accessToken, expiresIn, platform, openId, getCallback());
    }

    @Override
    protected void start() {
        Intent intent = new Intent(context, WeiboTransitActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
