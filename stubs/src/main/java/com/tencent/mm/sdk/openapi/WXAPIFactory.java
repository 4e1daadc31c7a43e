/*
 * Api keeps the context and app id from createWXAPI; sendReq writes the extras that handleIntent
 * reads back.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;

/**
 * Stand-in for the WeChat SDK's WXAPIFactory, a sign-in service. WeChat counts as installed when
 * the package com.tencent.mm is. A login request (SendAuth.Req) is answered as WeChat does: it
 * starts the app's ".wxapi.WXEntryActivity" with an auth answer carrying this stand-in's code,
 * which handleIntent() hands to the handler as a SendAuth.Resp.
 */
public class WXAPIFactory {
    static final String WECHAT_PACKAGE = "com.tencent.mm";
    static final String AUTH_CODE = "wx-code-0001";
    static final String EXTRA_TYPE = "wxapi_resp_type";
    static final String EXTRA_ERR_CODE = "wxapi_resp_errcode";
    static final String EXTRA_CODE = "wxapi_resp_code";
    static final String EXTRA_STATE = "wxapi_resp_state";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        // checkSignature is ignored here, whereas the real SDK uses it to decide on checking
        // WeChat's signature.
        return new Api(context, appId);
    }

    private static class Api implements IWXAPI {
        private Context context;
        private String appId;

        Api(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        public boolean isWXAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        public boolean registerApp(String appId) {
            this.appId = appId;
            return isWXAppInstalled();
        }

        public boolean sendReq(BaseReq req) {
            // The real SDK hands any request to WeChat; this stub answers only login requests, by
            // itself.
            if (!isWXAppInstalled() || !(req instanceof SendAuth.Req)) {
                return false;
            }
            Intent answer = new Intent();
            answer.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
            answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            answer.putExtra(EXTRA_TYPE, "auth");
            answer.putExtra(EXTRA_ERR_CODE, 0);
            answer.putExtra(EXTRA_CODE, AUTH_CODE);
            answer.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
            context.startActivity(answer);
            return true;
        }

        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !"auth".equals(intent.getStringExtra(EXTRA_TYPE))) {
                return false;
            }
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
            resp.code = intent.getStringExtra(EXTRA_CODE);
            resp.state = intent.getStringExtra(EXTRA_STATE);
            handler.onResp(resp);
            return true;
        }

        public void detach() {
        }
    }
}
