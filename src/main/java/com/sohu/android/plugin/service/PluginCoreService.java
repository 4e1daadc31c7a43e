/*
 * Runs plugin downloads and update checks on the IntentService worker thread, choosing the job
 * from the integer extra subAction. A value of 2 turns the intent extras into a DownloadManager
 * request. A value of 1 asks PluginUpgradeManager to check every plugin now or five seconds later.
 * Any other value, including a missing extra, does nothing.
 */
package com.sohu.android.plugin.service;

import android.app.IntentService;
import android.content.Intent;

import com.sohu.android.plugin.download.DownloadManager;
import com.sohu.android.plugin.internal.NetworkMonitor;
import com.sohu.android.plugin.internal.PluginUpgradeManager;

/**
 * 主要承担STeamer的服务端操作 比如下载、检测更新
 */
public final class PluginCoreService extends IntentService {

    public PluginCoreService() {

        super("PluginCoreService");
    }



    @Override
    protected void onHandleIntent(Intent intent) {
        // Obtained for every intent, before the null check, so even a null intent still gets the
        // monitor instance.
        NetworkMonitor.getInstance(this);

        if(intent==null){
            return;
        }

        int subAction = intent.getIntExtra("subAction", 0);
        switch (subAction) {
            case 2: // download
                DownloadManager.getDownloadManager(getApplicationContext())
                        .download(new DownloadManager.DownloadRequest(intent.getExtras()));
                break;
            case 1: // check updates
                PluginUpgradeManager upgradeManager = PluginUpgradeManager.getInstance(this);
                // A missing extra.CHECKNOW defaults to false and so selects the delayed check.
                boolean checkNow = intent.getBooleanExtra("extra.CHECKNOW", false);

                if (checkNow) {
                    upgradeManager.checkAllUpdatesNow();
                } else {
                    // delayed check
                    upgradeManager.checkAllUpdatesDelayed(5 * 1000);
                }

                // The return value is unused; the call only makes sure the download manager has
                // been obtained.
                DownloadManager.getDownloadManager(getApplicationContext());

                break;
            default:

                break;

        }
    }
}
