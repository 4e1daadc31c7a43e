/*
 * Builds a new UserBaseInfo from a Sohu user-info reply whose status is 0, copying nick, headUrl,
 * userId, pid and token. Any other reply maps to null, which SohuUserInfoCallback reports as
 * failure -2.
 */
package com.sohu.newsclient.regist.auth;

import com.sohu.android.plugin.network.BaseHttpClient;

import java.net.HttpURLConnection;

import org.json.JSONObject;

class SohuUserInfoMapper extends BaseHttpClient.HttpResponseMapper {
    final LoginApiClient helper;

    SohuUserInfoMapper(LoginApiClient helper) {
        this.helper = helper;
    }

    public UserBaseInfo parseUserInfo(HttpURLConnection connection) throws Exception {
        JSONObject json = helper.getJSONObject(connection);
        boolean validToken = false;
        try {
            // getInt throws for a missing or non-numeric status, which counts as invalid, while a
            // numeric string such as "0" is coerced and passes.
            validToken = json.getInt("status") == 0;
        } catch (Exception e) {
            validToken = false;
        }

        if (validToken) {
            UserBaseInfo userInfo = new UserBaseInfo();
            // Fields absent from the reply become empty strings rather than null, because
            // optString is used.
            userInfo.nick = json.optString("nick");
            userInfo.headUrl = json.optString("headUrl");
            userInfo.userId = json.optString("userId");
            userInfo.pid = json.optString("pid");
            userInfo.token = json.optString("token");
            return userInfo;
        } else {
            return null;
        }
    }

    @Override
    public Object mapEntity(HttpURLConnection connection) throws Exception {
        return parseUserInfo(connection);
    }
}
