/*
 * Runs each login kind as a host would, against a BookServer started once for the class, and
 * restores reader.server afterwards. Before each test the AuthManager singleton is cleared by
 * reflection. session builds a launcher on a new session with the shared Result as its callback;
 * started runs execute(true); openTransit opens the started transit activity; answerSdk plays the
 * QQ or Weibo app returning. await then pumps the main looper until Result holds a failure code or
 * an account. The cases cover success, cancel (-3), server rejection (-2), missing config (-6 or
 * an exception), WeChat not installed (-5) and WeChat returning with no answer.
 */
package com.sohu.newsclient.regist.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;

import bookserver.BookServer;

/**
 * Each login as a host app runs it: AuthManager makes the session, execute() opens the transit
 * activity, the SDK stand-in answers, and the account API on the book server maps the token to
 * the news account that reaches the LoginCallback.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * App ids the book server's account API knows; the rejection test uses an unknown one instead.
     */
    static final String QQ_APP_ID = "100000001";
    static final String WECHAT_APP_ID = "wx0000000000000001";
    /** WeChat's app secret travels in the Weibo key's place. */
    static final LoginAppConfig WECHAT = new LoginAppConfig("wxsecret0001", WECHAT_APP_ID, null);

    private static BookServer server;
    /**
     * Holds the property's value from before the class, restored afterwards; null means it was
     * unset and is cleared again.
     */
    private static String previousServer;
    private Application app;
    /**
     * One callback per test instance; JUnit makes a new instance for each test, so code and info
     * start null.
     */
    private final Result result = new Result();

    @BeforeClass
    public static void startServer() throws Exception {
        server = BookServer.start();
        previousServer = System.getProperty("reader.server");
        System.setProperty("reader.server", server.getBaseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        if (previousServer == null) {
            System.clearProperty("reader.server");
        } else {
            System.setProperty("reader.server", previousServer);
        }
    }

    @Before
    public void freshManager() throws Exception {
        // AuthManager is a process-wide singleton; each test has a new Application.
        Field instance = AuthManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void qqLoginEndsInTheServersAccount() throws Exception {
        // QQ's config carries only the app id, in the middle position.
        Activity transit = openTransit(QQTransitActivity.class, session(new QqAuthLauncher(), new LoginAppConfig(null, QQ_APP_ID, null)));
        answerSdk(transit, Activity.RESULT_OK);

        await();
        assertEquals("1001", result.info.userId);
        assertEquals("nt-1001", result.info.token);
        assertEquals("QQ reader", result.info.nickName);
        // The transit activity closes itself once the QQ answer has been handled.
        assertTrue(transit.isFinishing());
    }

    @Test
    public void qqCancelFailsWithMinus3() throws Exception {
        Activity transit = openTransit(QQTransitActivity.class, session(new QqAuthLauncher(), new LoginAppConfig(null, QQ_APP_ID, null)));
        answerSdk(transit, Activity.RESULT_CANCELED);

        await();
        // Backing out of QQ ends as -3 with no account.
        assertEquals(Integer.valueOf(-3), result.code);
        assertTrue(transit.isFinishing());
    }

    @Test
    public void qqLoginRejectedByTheServerFailsWithMinus2() throws Exception {
        // an app id the account API does not know: the reply's status is not 0
        Activity transit = openTransit(QQTransitActivity.class, session(new QqAuthLauncher(), new LoginAppConfig(null, "999", null)));
        answerSdk(transit, Activity.RESULT_OK);

        await();
        assertEquals(Integer.valueOf(-2), result.code);
        assertNull(result.info);
    }

    @Test
    public void missingConfigFailsWithMinus6OrThrows() {
        AuthLauncher noKey = AuthManager.init(app).newSession(new QqAuthLauncher(), "p1", "gid", result);
        // With execute(true), a session lacking key() reports -6 through the callback and starts
        // no activity; execute(false) throws instead.
        noKey.execute(true);
        assertEquals(Integer.valueOf(-6), result.code);
        assertNull(shadowOf(app).getNextStartedActivity());
        try {
            noKey.execute(false);
            fail("no ScenarioKey must throw");
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("key()"));
        }
    }

    @Test
    public void weiboTokenEndsInTheServersAccount() throws Exception {
        // Weibo's config has an app key and a redirect URL but no app id.
        Activity transit = openTransit(WeiboTransitActivity.class,
                session(new WeiboAuthLauncher(), new LoginAppConfig("wb-app-key", null, "http://127.0.0.1/weibo")));
        answerSdk(transit, Activity.RESULT_OK);

        await();
        assertEquals("1003", result.info.userId);
        assertEquals("Weibo reader", result.info.nick);
        assertTrue(transit.isFinishing());
    }

    @Test
    public void weiboCancelFailsWithMinus3() throws Exception {
        Activity transit = openTransit(WeiboTransitActivity.class,
                session(new WeiboAuthLauncher(), new LoginAppConfig("wb-app-key", null, "http://127.0.0.1/weibo")));
        answerSdk(transit, Activity.RESULT_CANCELED);

        await();
        assertEquals(Integer.valueOf(-3), result.code);
    }

    @Test
    public void wechatCodeGoesToTokenThenToTheServersAccount() throws Exception {
        // A package named com.tencent.mm must be installed, or the session fails with -5 and
        // starts nothing.
        installWeChat();
        ActivityController<WechatTransitActivity> transit = Robolectric.buildActivity(WechatTransitActivity.class,
                started(session(new WechatLoginSession(), WECHAT))).setup();

        // WeChat answers the app's WXEntryActivity with the code
        Intent answer = shadowOf(app).getNextStartedActivity();
        // The started intent targets a WXEntryActivity in the app's .wxapi package; running that
        // activity delivers the authorization code.
        assertTrue(answer.getComponent().getClassName().endsWith(".wxapi.WXEntryActivity"));
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();

        await();
        assertEquals("1002", result.info.userId);
        assertEquals("WeChat reader", result.info.nick);
        // The transit activity finishes only on returning to it; code stays null, so the success
        // was not also reported as a failure.
        transit.pause().resume();
        assertTrue(transit.get().isFinishing());
        assertNull(result.code);
    }

    @Test
    public void wechatReturnWithoutAnAnswerFailsWithMinus3() {
        installWeChat();
        ActivityController<WechatTransitActivity> transit = Robolectric.buildActivity(WechatTransitActivity.class,
                started(session(new WechatLoginSession(), WECHAT))).setup();
        // Resuming with nothing received counts as the user backing out and ends as -3.
        transit.pause().resume();

        assertEquals(Integer.valueOf(-3), result.code);
        assertTrue(transit.get().isFinishing());
    }

    @Test
    public void wechatNotInstalledFailsWithMinus5() {
        ActivityController<WechatTransitActivity> transit = Robolectric.buildActivity(WechatTransitActivity.class,
                started(session(new WechatLoginSession(), WECHAT))).setup();

        assertEquals(Integer.valueOf(-5), result.code);
        assertTrue(transit.get().isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void wechatCodeTheTokenEndpointRejectsFailsWithMinus2() throws Exception {
        WechatLoginSession session = (WechatLoginSession) session(new WechatLoginSession(), WECHAT);
        // Goes straight to the code exchange without the transit screens; the token endpoint
        // rejects this code, giving -2.
        session.authorizeWithCode("expired-code");

        await();
        assertEquals(Integer.valueOf(-2), result.code);
    }

    /** The host app's WeChat callback screen. */
    public static class WXEntryActivity extends BaseWXEntryActivity {
        /**
         * Returns the same app id as the WECHAT config the sessions use.
         */
        protected String getAppId() {
            return WECHAT_APP_ID;
        }
    }

    private AuthLauncher session(AuthLauncher launcher, LoginAppConfig config) {
        // Every session here uses the same p1 and gid arguments; key(config) attaches the app
        // settings that execute checks.
        return AuthManager.init(app).newSession(launcher, "p1", "gid", result).key(config);
    }

    /** execute() as the host calls it; returns the intent it started. */
    private Intent started(AuthLauncher launcher) {
        launcher.execute(true);
        return shadowOf(app).getNextStartedActivity();
    }

    private <T extends Activity> T openTransit(Class<T> type, AuthLauncher launcher) {
        Intent intent = started(launcher);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The QQ or Weibo app returns to the transit activity, signed in (OK) or backed out. */
    private static void answerSdk(Activity transit, int resultCode) {
        ShadowActivity shadow = shadowOf(transit);
        // Takes the intent the transit activity started for a result and feeds back the given code
        // with no data intent.
        ShadowActivity.IntentForResult login = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(login.intent, resultCode, null);
    }

    private void installWeChat() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);
    }

    private void await() throws InterruptedException {
        // Up to 200 rounds of 25 ms, about 5 seconds; each round runs pending main-looper tasks,
        // since the callback may be posted there from a background thread.
        for (int i = 0; i < 200 && result.code == null && result.info == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // One more idle after the loop runs anything posted during the last sleep.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the login ended in the callback", result.code != null || result.info != null);
    }

    static class Result implements LoginCallback {
        /**
         * Null until onFailure runs; together with info it shows which way the login ended.
         */
        Integer code;
        UserBaseInfo info;

        public void onFailure(int errorCode) {
            code = errorCode;
        }

        public void onSuccess(UserBaseInfo info) {
            this.info = info;
        }
    }
}
