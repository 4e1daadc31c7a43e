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
     * A null map (a reply with errcode) fails like a request error; keys absent from the map
     * reach launch() as null. The platform value is fixed.
     */
    public void handleTokenResponse(URL topic, Map tokenResponse) {
        if (tokenResponse == null) {
            new QqErrorCallback(owner).onException(topic, null);
            return;
        }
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
