package com.sohu.news.mp.newssdk;

/**
 * The host's receiver of SDK parameters, registered with
 * SohuNewsAssistant.onApplicationStartForParamReceive and read by the news plugin.
 */
public interface INewsSDKParam {
}
