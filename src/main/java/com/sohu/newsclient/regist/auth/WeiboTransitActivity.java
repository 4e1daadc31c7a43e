/*
 * Invisible activity that runs the Weibo SSO authorization for the current WeiboAuthLauncher
 * session and reports the outcome. onCreate builds AuthInfo from the session's key, redirect URL
 * and a fixed scope list, then starts the SsoHandler with this activity as listener.
 * onActivityResult forwards the SDK result to the SsoHandler and finishes. The listener methods
 * either pass the token to the session's launch, or report -2 or -3 and clear loggingIn.
 */
package com.sohu.newsclient.regist.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import java.lang.reflect.Field;

public class WeiboTransitActivity extends Activity implements WeiboAuthListener {
    private AuthLauncher loginSession;
    private SsoHandler ssoHandler;

    // Clears the InputMethodManager's view references that still point at the given context
    public static void clearInputMethodLeaks(Context context) {
        if (context != null) {
            InputMethodManager imm = (InputMethodManager)context.getSystemService("input_method");
            if (imm != null) {
                // These private fields are read through reflection. If a name is absent in a given
                // platform version, getDeclaredField throws; the catch prints it and the loop
                // moves to the next name.
                String[] viewNames = new String[]{"mCurRootView", "mServedView", "mNextServedView", "mLastSrvView"};

                for(int index = 0; index < viewNames.length; ++index) {
                    String viewName = viewNames[index];

                    try {
                        Field declaredField = imm.getClass().getDeclaredField(viewName);
                        if (!declaredField.isAccessible()) {
                            declaredField.setAccessible(true);
                        }

                        Object obj = declaredField.get(imm);
                        if (obj != null && obj instanceof View) {
                            // A view from another context stops the whole scan, so later fields
                            // are left untouched even if they refer to this context.
                            if (((View)obj).getContext() != context) {
                                break;
                            }

                            // Only non-null View values are nulled; any other value is left in
                            // place.
                            declaredField.set(imm, (Object)null);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (this.ssoHandler != null) {
            // ssoHandler is null when onCreate found no Weibo session; the activity still finishes
            // below.
            this.ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

        // The isFinishing check keeps finish from being called a second time.
        if (!this.isFinishing()) {
            this.finish();
        }

    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AuthManager.getInstance() != null && AuthManager.getInstance().getSession() instanceof WeiboAuthLauncher) {
            // getSession returns the base AuthLauncher type; the instanceof check above ensures it
            // is a Weibo launcher.
            this.loginSession = AuthManager.getInstance().getSession();
            LoginAppConfig appConfig = this.loginSession.getScenarioKey();
            AuthInfo authInfo = new AuthInfo(this.loginSession.context, appConfig.weiboAppKey, appConfig.redirectUrl, "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
            this.ssoHandler = new SsoHandler(this, authInfo);
            this.ssoHandler.authorize(this);
        } else {
            this.finish();
        }

    }

    // Weibo's answer: the token goes on to the news server (platform "1"), a missing token or an
    // error reports -2, a cancel -3.
    public void onComplete(Bundle values) {
        // Example: a bundle with access_token "T", expires_in "3600" and uid "42" calls
        // launch("T", "3600", "1", "42"). A null bundle or an empty token reports -2 instead.
        String accessToken = values == null ? null : values.getString("access_token");
        if (accessToken == null || accessToken.length() == 0) {
            if (this.loginSession.getCallback() != null) {
                this.loginSession.getCallback().onFailure(-2);
            }

            this.loginSession.loggingIn = false;
            return;
        }

        // This success path leaves loggingIn set; launch continues the flow.
        this.loginSession.launch(accessToken, values.getString("expires_in"), "1", values.getString("uid"));
    }

    public void onWeiboException(WeiboException e) {
        if (this.loginSession.getCallback() != null) {
            this.loginSession.getCallback().onFailure(-2);
        }

        this.loginSession.loggingIn = false;
    }

    public void onCancel() {
        if (this.loginSession.getCallback() != null) {
            this.loginSession.getCallback().onFailure(-3);
        }

        this.loginSession.loggingIn = false;
    }

    protected void onDestroy() {
        // Runs on every destroy, including the early finish when no Weibo session existed.
        clearInputMethodLeaks(this);
        super.onDestroy();
    }

}
