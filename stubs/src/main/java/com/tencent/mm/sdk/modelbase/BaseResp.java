package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's BaseResp: WeChat's answer; errCode 0 is success.
 */
public abstract class BaseResp {
    public int errCode;
}
