package com.sohu.android.plugin.log.collector.api;

/**
 * Collects framework log lines and posts them to the statistics server.
 */
public interface ILogCollect {
    void initLog(int interval);

    void addLog(int code, String message);

    void addLogAndPostNow(int code, String message);

    void saveLogNow();
}
