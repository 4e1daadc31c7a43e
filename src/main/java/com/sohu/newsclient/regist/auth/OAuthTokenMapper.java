/*
 * Turns the JSON body of an OAuth token reply into a map for the HTTP success callback. A reply
 * with any non-empty errcode maps to null; otherwise each of the five known fields is copied in
 * when it is non-empty.
 */
package com.sohu.newsclient.regist.auth;

import android.text.TextUtils;

import com.sohu.android.plugin.network.BaseHttpClient;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class OAuthTokenMapper extends BaseHttpClient.HttpResponseMapper {
    final LoginApiClient helper;

    OAuthTokenMapper(LoginApiClient helper) {
        this.helper = helper;
    }

    public Map parseTokenMap(HttpURLConnection connection) throws Exception {
        JSONObject json = helper.getJSONObject(connection);
        // optString returns an empty string for a missing key, so a reply with no errcode field
        // counts as success, while for example {"errcode":1} reads as "1" and yields null.
        if (TextUtils.isEmpty(json.optString("errcode"))) {
            Map responseMap = new HashMap();
            // Empty or absent fields are left out of the map rather than stored as empty strings,
            // so a caller reading a missing key gets null.
            if (!TextUtils.isEmpty(json.optString("access_token"))) {
                responseMap.put("access_token", json.optString("access_token"));
            }
            if (!TextUtils.isEmpty(json.optString("expires_in"))) {
                responseMap.put("expires_in", json.optString("expires_in"));
            }
            if (!TextUtils.isEmpty(json.optString("refresh_token"))) {
                responseMap.put("refresh_token", json.optString("refresh_token"));
            }
            if (!TextUtils.isEmpty(json.optString("openid"))) {
                responseMap.put("openid", json.optString("openid"));
            }
            if (!TextUtils.isEmpty(json.optString("scope"))) {
                responseMap.put("scope", json.optString("scope"));
            }
            return responseMap;
        } else {
            return null;
        }
    }

    @Override
    public Object mapEntity(HttpURLConnection connection) throws Exception {
        return parseTokenMap(connection);
    }
}
