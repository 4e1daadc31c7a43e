/*
 * QQ variant of AuthLauncher. validate() requires a config with appId, and start() opens
 * QQTransitActivity. launch() passes the token and openId to qqSsoLogin together with the config's
 * appId and weiboAppKey and the launcher's key and secret.
 */
package com.sohu.newsclient.regist.auth;

import android.content.Intent;

public class QqAuthLauncher extends AuthLauncher {

    @Override
    protected String validate() {
        LoginAppConfig key = getScenarioKey();
        if (key == null)
            return "You must set ScenarioKey, call key()";
        if (key.appId == null)
            return "You must set app_id in ScenarioKey";
        return null;
    }

    @Override
    protected void launch(String accessToken, String expiresIn, String platform, String openId) {
        manager.qqSsoLogin(getScenarioKey().appId, getScenarioKey().weiboAppKey, key, secret, platform, openId, accessToken, getCallback());
    }

    @Override
    public void start() {
        Intent intent = new Intent(context, QQTransitActivity.class);
        // Android requires this flag when an activity is started from a Context that is not an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
