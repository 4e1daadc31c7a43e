package com.sohu.android.plugin;

import android.content.Context;

import com.sohu.android.plugin.download.DownloadManager;
import com.sohu.android.plugin.internal.PluginHandlerThread;
import com.sohu.android.plugin.widget.DialogFactory;

import okhttp3.OkHttpClient;

/**
 * Process-wide settings, created once when the class loads. The fields are plain and
 * unsynchronized, so values written on one thread are not guaranteed to be seen on another.
 */
public final class STeamerConfiguration {
    private static STeamerConfiguration instance = new STeamerConfiguration();
    private boolean allowAutoResumeDownload;
    private String channelID;
    private String clientID;
    private DialogFactory dialogFactory;
    private boolean httpsOn;
    private OkHttpClientFactory okHttpClientFactory;
    private boolean autoResumeProxyService = true;
    private boolean checkUpgradeAuto = true;
    private boolean crashRestartEnable = false;

    /**
     * The getter and setter fix T to OkHttpClient.
     */
    public interface OkHttpClientFactory <T>{
        T getOkHttpClient();
    }

    /**
     * Defaults are auto-resume downloads on, HTTPS off, and empty channel and client IDs. The
     * dialog and client factories stay null until they are set.
     */
    private STeamerConfiguration() {
        this.allowAutoResumeDownload = true;
        this.httpsOn = false;
        this.channelID = "";
        this.clientID = "";
    }

    public static STeamerConfiguration getInstance() {
        return instance;
    }

    public String getChannelID() {
        return this.channelID;
    }

    public String getClientID() {
        return this.clientID;
    }

    public DialogFactory getDialogFactory() {
        return this.dialogFactory;
    }

    public boolean getHttpsOn() {
        return this.httpsOn;
    }

    public OkHttpClientFactory<OkHttpClient> getOkHttpClientFactory() {
        return this.okHttpClientFactory;
    }

    public boolean isAllowAutoResumeDownload() {
        return this.allowAutoResumeDownload;
    }

    public boolean isAutoResumeProxyService() {
        return this.autoResumeProxyService;
    }

    public boolean isCheckUpgradeAuto() {
        return this.checkUpgradeAuto;
    }

    public boolean isCrashRestartEnable() {
        return this.crashRestartEnable;
    }

    /**
     * Only a change from false to true does any work. It posts resumeAllTask to the plugin handler
     * thread, and the runnable keeps the given context. Setting the same value again, or turning
     * the flag off, starts nothing.
     */
    public void setAllowAutoResumeDownload(final Context context, boolean allowAutoResumeDownload) {
        if (this.allowAutoResumeDownload != allowAutoResumeDownload) {
            this.allowAutoResumeDownload = allowAutoResumeDownload;
            if (allowAutoResumeDownload) {
                PluginHandlerThread.defaultHandler().post(new Runnable(){
                    @Override
                    public void run() {
                        DownloadManager.getDownloadManager(context).resumeAllTask();
                    }
                });
            }
        }
    }

    public void setAutoResumeProxyService(boolean autoResumeProxyService) {
        this.autoResumeProxyService = autoResumeProxyService;
    }

    public void setChannelID(String channelID) {
        this.channelID = channelID;
    }

    public void setCheckUpgradeAuto(boolean checkUpgradeAuto) {
        this.checkUpgradeAuto = checkUpgradeAuto;
    }

    public void setClientID(String clientID) {
        this.clientID = clientID;
    }

    public void setCrashRestartEnable(boolean crashRestartEnable) {
        this.crashRestartEnable = crashRestartEnable;
    }

    public void setDialogFactory(DialogFactory dialogFactory) {
        this.dialogFactory = dialogFactory;
    }

    public void setHttpsOn(boolean httpsOn) {
        this.httpsOn = httpsOn;
    }

    public void setOkHttpClientFactory(OkHttpClientFactory<OkHttpClient> okHttpClientFactory) {
        this.okHttpClientFactory = okHttpClientFactory;
    }
}
