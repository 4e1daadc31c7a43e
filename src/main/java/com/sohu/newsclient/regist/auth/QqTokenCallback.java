package com.sohu.newsclient.regist.auth;

import com.sohu.android.plugin.network.BaseHttpClient;

import java.net.URL;
import java.util.Map;

class QqTokenCallback implements BaseHttpClient.HttpSuccessCallBack {
    final WechatLoginSession owner;

    QqTokenCallback(WechatLoginSession owner) {
        this.owner = owner;
    }

    /**
     * Expects a non-null map; keys absent from it reach launch() as null. The platform value is
     * fixed.
     */
    public void handleTokenResponse(URL topic, Map tokenResponse) {
        owner.launch(
                (String) tokenResponse.get("access_token"),
                (String) tokenResponse.get("expires_in"),
                "8",
                (String) tokenResponse.get("openid"));
    }

    @Override
    public void onResponse(URL url, Object o) {
        handleTokenResponse(url, (Map) o);
    }
}
