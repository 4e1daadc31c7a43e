package com.sohu.news.mp.newssdk.login;

/**
 * Receives the code of a WeChat sign-in that SohuNewsAssistant.onWechatLogin hands on.
 */
public interface WechatLoginCallback {
    void onWechatLoginCallback(String code);
}
