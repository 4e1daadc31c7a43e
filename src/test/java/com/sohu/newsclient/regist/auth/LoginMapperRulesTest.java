/*
 * Feeds canned JSON replies to the login mappers and checks what each one turns them into. reply
 * builds an HttpURLConnection whose only real behaviour is returning the JSON from getInputStream,
 * so parsing runs without a network. Every mapper is built on one shared LoginApiClient. The tests
 * check five rules. The account mappers return null unless status is the number 0. The WeChat
 * token mapper returns null on errcode and omits empty or absent values. The QQ user-info mapper
 * updates its given info only on code 200. UserBaseInfo survives a Parcel.
 */
package com.sohu.newsclient.regist.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The rules by which the replies of the account API and the WeChat token endpoint become a
 * UserBaseInfo, a token map, or null (a failed login).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginMapperRulesTest {
    private final LoginApiClient client = new LoginApiClient();

    @Test
    public void qqSsoLoginTakesTheAccountOnlyWhenStatusIsZero() throws Exception {
        QqSsoLoginMapper mapper = new QqSsoLoginMapper(client);
        UserBaseInfo info = mapper.parseUserInfo(reply("{\"status\":0,\"userId\":\"u\",\"pid\":\"p\",\"token\":\"t\","
                + "\"newUserInfo\":{\"headUrl\":\"h\",\"nickName\":\"n\"}}"));
        assertEquals("u", info.userId);
        assertEquals("p", info.pid);
        assertEquals("t", info.token);
        assertEquals("h", info.headUrl);
        assertEquals("n", info.nickName);

        // A missing newUserInfo leaves nickName null but still yields an account.
        assertNull(mapper.parseUserInfo(reply("{\"status\":0,\"userId\":\"u\"}")).nickName);
        assertNull(mapper.parseUserInfo(reply("{\"status\":10001}")));
        // A reply with no status at all is treated like a failing status.
        assertNull(mapper.parseUserInfo(reply("{\"userId\":\"u\"}")));
    }

    @Test
    public void syncTokenTakesTheAccountOnlyWhenStatusIsZero() throws Exception {
        SohuUserInfoMapper mapper = new SohuUserInfoMapper(client);
        UserBaseInfo info = mapper.parseUserInfo(reply("{\"status\":0,\"userId\":\"u\",\"nick\":\"n\",\"token\":\"t\"}"));
        assertEquals("u", info.userId);
        assertEquals("n", info.nick);
        assertEquals("t", info.token);
        // An absent pid comes back as an empty string, not null.
        assertEquals("", info.pid);

        assertNull(mapper.parseUserInfo(reply("{\"status\":1,\"userId\":\"u\"}")));
        // The string "ok" is not the number 0, so the reply counts as a failure.
        assertNull(mapper.parseUserInfo(reply("{\"status\":\"ok\"}")));
    }

    @Test
    public void wechatTokenIsNullOnErrcodeAndSkipsEmptyValues() throws Exception {
        OAuthTokenMapper mapper = new OAuthTokenMapper(client);
        Map token = mapper.parseTokenMap(reply("{\"access_token\":\"a\",\"expires_in\":7200,\"openid\":\"o\",\"scope\":\"\"}"));
        assertEquals("a", token.get("access_token"));
        // The numeric expires_in is stored as its text.
        assertEquals("7200", token.get("expires_in"));
        assertEquals("o", token.get("openid"));
        assertFalse(token.containsKey("scope"));
        assertFalse(token.containsKey("refresh_token"));

        // A reply carrying errcode yields null instead of a map.
        assertNull(mapper.parseTokenMap(reply("{\"errcode\":40029,\"errmsg\":\"invalid code\"}")));
    }

    @Test
    public void userInfoFillsNickAndHeadOnlyOnCode200() throws Exception {
        UserBaseInfo info = new UserBaseInfo();
        info.nick = "old";
        QqUserInfoMapper mapper = new QqUserInfoMapper(client, info);

        // In each case the mapper returns the info given to its constructor; without result.code
        // 200, whether the code differs or result is absent, it leaves the fields untouched.
        assertSame(info, mapper.parseUserInfo(reply("{\"result\":{\"code\":401},\"nickName\":\"new\"}")));
        assertEquals("old", info.nick);
        assertSame(info, mapper.parseUserInfo(reply("{\"nickName\":\"new\"}")));
        assertEquals("old", info.nick);

        assertSame(info, mapper.parseUserInfo(reply("{\"result\":{\"code\":200},\"nickName\":\"new\",\"headUrl\":\"h\"}")));
        assertEquals("new", info.nick);
        assertEquals("h", info.headUrl);
    }

    @Test
    public void userBaseInfoSurvivesAParcel() {
        UserBaseInfo info = new UserBaseInfo();
        info.userId = "u";
        info.token = "t";
        info.nick = "n";
        info.nickName = "nn";
        info.headUrl = "h";
        info.pid = "p";
        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        // Rewinds before reading, because writing leaves the position at the end of the data.
        parcel.setDataPosition(0);
        UserBaseInfo copy = UserBaseInfo.CREATOR.createFromParcel(parcel);
        assertEquals("u t n nn h p", copy.userId + " " + copy.token + " " + copy.nick + " " + copy.nickName
                + " " + copy.headUrl + " " + copy.pid);
    }

    /** A connection whose body is json. */
    private static HttpURLConnection reply(final String json) {
        // A null URL is accepted because nothing here opens a connection; connect, disconnect and
        // usingProxy exist only to satisfy the abstract class.
        return new HttpURLConnection(null) {
            public InputStream getInputStream() {
                return new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8));
            }

            public void connect() {
            }

            public void disconnect() {
            }

            public boolean usingProxy() {
                return false;
            }
        };
    }
}
