package com.sohu.news.mp.newssdk;

/**
 * The host's receiver of news objects, registered with
 * SohuNewsAssistant.onApplicationStartForNewsReceive and read by the news plugin.
 */
public interface INewsObject {
}
