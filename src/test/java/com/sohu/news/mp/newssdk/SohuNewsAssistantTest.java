/*
 * Exercises SohuNewsAssistant's static hooks, with the framework reset before each test. The share
 * and back-key checks compare behaviour with and without a host-provided handler or listener.
 * Login goes through LoginTransactionActivity, whose result code and result intent carry what the
 * registered IloginForNewsSDK reported for the transaction named in the intent.
 */
package com.sohu.news.mp.newssdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sohu.android.plugin.PluginTestSupport;
import com.sohu.news.mp.newssdk.login.IloginForNewsSDK;
import com.sohu.news.mp.newssdk.login.LoginTransactionActivity;
import com.sohu.news.mp.newssdk.login.WechatLoginCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * SohuNewsAssistant's hooks between the host and the news SDK: share, sign-in, back key, channel
 * refresh and WeChat sign-in. (Push messages and the launcher intent: PluginFrameworkTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class SohuNewsAssistantTest {

    @Before
    public void setUp() {
        PluginTestSupport.freshFramework();
    }

    @Test
    public void shareGoesToTheHostsHandlerOrTheShareSheet() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String, String> news = new HashMap<String, String>();
        news.put("title", "Book fair");
        news.put("link", "http://news.example/1");
        // With no share handler registered, sharing falls back to a chooser wrapping a send intent
        // whose subject is the news title.
        SohuNewsAssistant.getNews().goToShare(activity, news);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Book fair", send.getStringExtra(Intent.EXTRA_SUBJECT));

        final Map<String, String>[] shared = new Map[1];
        SohuNewsAssistant.onApplicationStartForNewsShare(activity, new IShareForNewsSDK() {
            public void goToShare(Context context, Map<String, String> map) {
                shared[0] = map;
            }
        });
        // With a handler registered, the same call goes to it instead, and assertSame shows the
        // map arrives as the very object passed in.
        SohuNewsAssistant.getNews().goToShare(activity, news);
        assertSame(news, shared[0]);
    }

    private Activity runLogin(final String transaction, final boolean ok) {
        SohuNewsAssistant.onApplicationStartForNewsLogin(new IloginForNewsSDK() {
            // Succeeds or fails according to the captured flag; -4 is the code the failure check
            // expects back as the activity's result code.
            public void login(Activity activity, LoginCallback callback) {
                if (ok) {
                    callback.onSuccess("13800000000");
                } else {
                    callback.onFailure(-4);
                }
            }

            public void getPictureCaptcha(Activity activity, LoginCallback callback) {
                callback.onSuccess("a1b2");
            }
        });
        Intent intent = new Intent().putExtra("transaction", transaction);
        // create() alone is enough here: the tests expect the activity to run the transaction and
        // be finishing right after onCreate.
        return Robolectric.buildActivity(LoginTransactionActivity.class, intent).create().get();
    }

    @Test
    public void loginTransactionReturnsTheHostsSignInResult() {
        Activity signedIn = runLogin("login", true);
        assertTrue(signedIn.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(signedIn).getResultCode());

        assertEquals(-4, shadowOf(runLogin("login", false)).getResultCode());

        ShadowActivity captcha = shadowOf(runLogin("picCaptcha", true));
        assertEquals(Activity.RESULT_OK, captcha.getResultCode());
        assertEquals("a1b2", captcha.getResultIntent().getStringExtra("pic_captcha"));
    }

    @Test
    public void wechatBackKeyAndRefreshReachTheirListeners() {
        // A new instance drops the listeners registered by earlier tests, so the first back press
        // sees none.
        SohuNewsAssistant.self = new SohuNewsAssistant();
        // With no listener, the press counts as handled and returns true.
        assertTrue("no listener: handled", runBack());
        final String[] code = new String[1];
        SohuNewsAssistant.setWechatLoginCallback(new WechatLoginCallback() {
            public void onWechatLoginCallback(String c) {
                code[0] = c;
            }
        });
        SohuNewsAssistant.onWechatLogin("wx-code-0001");
        assertEquals("wx-code-0001", code[0]);

        SohuNewsAssistant.setOnBackPressedListener(new OnBackPressedListener() {
            public boolean onBackpressed(int keyCode) {
                // Returns false for key code 4 (the back key), so the assertFalse below shows that
                // onBackpressed passes on the listener's answer instead of its own default.
                return keyCode != 4;
            }
        });
        assertFalse(runBack());

        final int[] refreshed = new int[1];
        SohuNewsAssistant.setOnRefreshChannelListener(new RefreshChannelListener() {
            public void onRefreshChannel() {
                refreshed[0]++;
            }
        });
        // A counter rather than a flag shows the listener runs exactly once for one call.
        SohuNewsAssistant.onRefreshChannel();
        assertEquals(1, refreshed[0]);
    }

    private static boolean runBack() {
        return SohuNewsAssistant.onBackpressed(4);
    }
}
