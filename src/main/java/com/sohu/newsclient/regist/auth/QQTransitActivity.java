/*
 * Invisible step that runs the QQ login for the current QqAuthLauncher session. onCreate creates
 * the Tencent instance with the session's app id and starts login with scope "all". The SDK answer
 * comes back through onActivityResult to TencentLoginListener, which forwards it as a Message to
 * ResultHandler. ResultHandler either passes the token to the session's launch, or reports -2 or
 * -3 and clears loggingIn; in every handled case it then finishes the activity. Without a QQ
 * session the activity finishes at once.
 */
package com.sohu.newsclient.regist.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class QQTransitActivity extends Activity {
    private QqAuthLauncher qqSession;
    private TencentLoginListener loginListener;
    private String expiresIn;
    private String openId;
    private String accessToken;
    /**
     * Created along with the activity, so the handler is bound to the thread that builds the
     * activity. It holds the activity only weakly.
     */
    private ResultHandler resultHandler = new ResultHandler(this);

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only these two request codes go to the Tencent SDK; any other result is ignored.
        if (requestCode == 11101 || requestCode == 10102) {
            Tencent.onActivityResultData(requestCode, resultCode, data, this.loginListener);
        }

    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AuthManager.getInstance() != null && AuthManager.getInstance().getSession() instanceof QqAuthLauncher) {
            this.qqSession = (QqAuthLauncher)AuthManager.getInstance().getSession();
            Tencent tencent = Tencent.createInstance(this.qqSession.getScenarioKey().appId, this.qqSession.context);
            // logout runs only when the stored Tencent session is not valid; a valid session is
            // left as it is.
            if (!tencent.isSessionValid()) {
                tencent.logout(this);
            }

            this.loginListener = new TencentLoginListener(this.resultHandler);
            tencent.login(this, "all", this.loginListener);
        } else {
            this.finish();
        }

    }

    /**
     * Static, and holds only the Handler, so the SDK listener keeps no reference to the activity.
     */
    private static class TencentLoginListener implements IUiListener {
        private Handler handler;

        public TencentLoginListener(Handler handler) {
            this.handler = handler;
        }

        // The login JSON goes to ResultHandler as what 0, an error as 1, a cancel as 2.
        public void onComplete(Object response) {
            this.handler.obtainMessage(0, response).sendToTarget();
        }

        public void onError(UiError error) {
            this.handler.obtainMessage(1, error).sendToTarget();
        }

        public void onCancel() {
            this.handler.sendEmptyMessage(2);
        }
    }

    private static class ResultHandler extends Handler {
        /**
         * Weak, so a pending message does not keep a destroyed activity alive. Messages that
         * arrive after the activity is collected are dropped.
         */
        private WeakReference activityRef;

        public ResultHandler(QQTransitActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        public void handleMessage(Message msg) {
            QQTransitActivity activity = (QQTransitActivity)this.activityRef.get();
            if (activity != null) {
                switch(msg.what) {
                    case 0:
                        if (msg.obj != null) {
                            // qqSession is non-null here, because the listener that sends these
                            // messages is created only after qqSession is set. Missing keys become
                            // empty strings through optString.
                            JSONObject json = (JSONObject)msg.obj;
                            activity.expiresIn = json.optString("expires_in");
                            activity.openId = json.optString("openid");
                            activity.accessToken = json.optString("access_token");
                            // This path does not clear loggingIn; the launch call carries the flow
                            // on. For example, a response with openid "A" and access_token "T"
                            // calls launch("T", expires_in, "6", "A").
                            activity.qqSession.launch(activity.accessToken, activity.expiresIn, "6", activity.openId);
                        } else {
                            if (activity.qqSession.getCallback() != null) {
                                activity.qqSession.getCallback().onFailure(-2);
                            }

                            activity.qqSession.loggingIn = false;
                        }
                        break;
                    case 1:
                        if (activity.qqSession.getCallback() != null) {
                            activity.qqSession.getCallback().onFailure(-2);
                        }

                        activity.qqSession.loggingIn = false;
                        break;
                    case 2:
                        if (activity.qqSession.getCallback() != null) {
                            activity.qqSession.getCallback().onFailure(-3);
                        }

                        activity.qqSession.loggingIn = false;
                        break;
                    default:
                        // An unknown what value returns here without finishing the activity.
                        return;
                }

                // Every handled case finishes the activity, success included.
                activity.finish();
            }

        }
    }
}
