/*
 * Fills the UserBaseInfo given at construction with nick and headUrl from a QQ user-info reply
 * whose result.code is 200, and returns that same object.
 */
package com.sohu.newsclient.regist.auth;

import com.sohu.android.plugin.network.BaseHttpClient;

import java.net.HttpURLConnection;

import org.json.JSONObject;

class QqUserInfoMapper extends BaseHttpClient.HttpResponseMapper {
    final LoginApiClient helper;
    final UserBaseInfo userInfo;

    QqUserInfoMapper(LoginApiClient helper, UserBaseInfo userInfo) {
        this.helper = helper;
        this.userInfo = userInfo;
    }

    public UserBaseInfo parseUserInfo(HttpURLConnection connection) throws Exception {
        JSONObject json = helper.getJSONObject(connection);
        // A missing result object, a missing code or a non-numeric code makes a get call throw
        // here, and the reply then counts as invalid.
        boolean validToken = false;
        try {
            validToken = json.getJSONObject("result").getInt("code") == 200;
        } catch (Exception e) {
            validToken = false;
        }

        // Both branches return the object given at construction, so an invalid reply leaves its
        // fields unchanged rather than producing null, and QqUserInfoCallback then takes its
        // success path.
        if (validToken) {
            userInfo.nick = json.optString("nickName");
            userInfo.headUrl = json.optString("headUrl");
            return userInfo;
        } else {
            return userInfo;
        }
    }

    @Override
    public Object mapEntity(HttpURLConnection connection) throws Exception {
        return parseUserInfo(connection);
    }
}
