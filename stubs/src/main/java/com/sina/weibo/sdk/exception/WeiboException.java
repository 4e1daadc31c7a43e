package com.sina.weibo.sdk.exception;

/**
 * Stand-in for the Weibo SDK's WeiboException: a failed Weibo call.
 */
public class WeiboException extends RuntimeException {
    public WeiboException(String message) {
        super(message);
    }
}
