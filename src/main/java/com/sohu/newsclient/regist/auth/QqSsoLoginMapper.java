/*
 * Turns the QQ SSO login response into a UserBaseInfo. Status 0 yields the userId, pid and token,
 * plus the head URL and nick name from newUserInfo when that object is present. Any other status
 * gives null, which the success handler reports as a failure.
 */
package com.sohu.newsclient.regist.auth;

import com.sohu.android.plugin.network.BaseHttpClient;

import java.net.HttpURLConnection;

import org.json.JSONObject;

class QqSsoLoginMapper extends BaseHttpClient.HttpResponseMapper {
    final LoginApiClient apiClient;

    QqSsoLoginMapper(LoginApiClient apiClient) {
        this.apiClient = apiClient;
    }

    public UserBaseInfo parseUserInfo(HttpURLConnection conn) throws Exception {
        JSONObject json = this.apiClient.getJSONObject(conn);
        // stays non-zero when the status field is missing or unreadable
        int status = -1;

        try {
            // org.json's getInt also accepts numeric strings, so {"status":"0"} gives 0.
            // {"status":"ok"} or a missing key throws, and the empty catch leaves status at -1.
            status = json.getInt("status");
        } catch (Exception e) {
        }

        if (status == 0) {
            UserBaseInfo info = new UserBaseInfo();
            info.userId = json.optString("userId");
            info.pid = json.optString("pid");
            info.token = json.optString("token");
            // newUserInfo is optional; without it, headUrl and nickName keep their default values.
            JSONObject user = json.optJSONObject("newUserInfo");
            if (user != null) {
                info.headUrl = user.optString("headUrl");
                info.nickName = user.optString("nickName");
            }

            return info;
        } else {
            return null;
        }
    }

    public Object mapEntity(HttpURLConnection connection) throws Exception {
        return this.parseUserInfo(connection);
    }
}
