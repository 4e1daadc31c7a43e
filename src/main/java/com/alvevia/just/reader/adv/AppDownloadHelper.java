/*
 * Opens a target given as "uri#@#downloadUrl" in whatever app handles the uri. When no activity
 * resolves it and a fallback URL is present, it instead downloads an APK through the system
 * DownloadManager and starts the package installer once that download completes. Three static
 * fields are shared across calls: the DownloadManager, the id of the latest enqueued download, and
 * one lazily created completion receiver. startDownload registers that receiver before enqueueing,
 * so the completion broadcast can be matched against downloadId. unregisterDownloadReceiver is the
 * teardown counterpart.
 */
package com.alvevia.just.reader.adv;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.alvevia.just.reader.APPApplication;
import com.alvevia.just.reader.mvp.dialog.DialogUIUtils;
import com.alvevia.just.reader.utils.Logger;

public class AppDownloadHelper {


    private static DownloadManager downloadManager;
    /**
     * Holds only the most recent enqueue id. A second startDownload overwrites it, so the earlier
     * download's completion no longer matches and does not trigger an install.
     */
    private static long downloadId = -1l;
    private static BroadcastReceiver downloadReceiver;


    public static void unregisterDownloadReceiver(Context context) {


            try {

        // Only null is checked here. Unregistering a receiver not registered with this context
        // throws IllegalArgumentException, which the catch below absorbs.
        if (downloadReceiver!=null)
            context.unregisterReceiver(downloadReceiver);

            }catch (Exception e){

                e.printStackTrace();

            }


    }


    public static boolean openOrDownload(Context context, String s) {

        String[] o = s.split("#@#");
        try {
            Uri uri = Uri.parse(o[0]);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(uri);
            // The download branch needs a fallback URL. Without one, control falls to the else
            // branch, which checks resolution again.
            if (o.length > 1 && !isIntentResolvable(intent)) {

                Logger.logError("bigreader------","up app not exist,down:"+o[1]);
                DialogUIUtils.showToast("开始下载");
                startDownload(context, o[1]);
                return true;

            } else {

                if (isIntentResolvable(intent)) {
                    // NEW_TASK lets startActivity work when the context is not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    return true;

                } else {
                    Logger.logError("bigreader------", "up app not exist");
                    return false;

                }


            }
        } catch (Exception e) {

            Logger.logWarning("bigreader------", Log.getStackTraceString(e));

        }

        return false;
    }

    /**
     * Resolves through the application context's PackageManager, not a caller's context. Any
     * exception is treated as "not resolvable".
     */
    public static boolean isIntentResolvable(Intent intent) {
        ResolveInfo resolveInfo = null;
        try {
            resolveInfo = APPApplication.getContext().getPackageManager().resolveActivity(intent, 0);
        } catch (Exception e) {
            e.printStackTrace();

        }

        return resolveInfo != null;
    }


    /**
     * The receiver must exist before it is registered. Registering before enqueueDownload means
     * the completion broadcast cannot arrive before anyone listens.
     */
    public static void startDownload(Context context, String url) {


        if (downloadManager == null)
            downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        ensureDownloadReceiver(context);

          IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);

          Logger.logError("bigreader------","registerDonwloadReceiver");

          context.registerReceiver(downloadReceiver, intentFilter);


          enqueueDownload(context, url);

    }


    /**
     * Creates the receiver once and reuses it for every download. Only a broadcast whose
     * EXTRA_DOWNLOAD_ID equals the current downloadId leads to installApk.
     */
    private static void ensureDownloadReceiver(Context context) {


        if (downloadReceiver==null){
            downloadReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    if (downloadId ==intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID,-1)){

                        Logger.logError("bigreader------","download sucess");
                        installApk(context);

                    }


                }
            };

        }


    }


    private static void enqueueDownload(Context context, String url) {

        Logger.logError("bigreader------","start downloadmanager");

        Uri uri = Uri.parse(url);
        String lastPathSegment = uri.getLastPathSegment();
        if (lastPathSegment == null) lastPathSegment = "download";

        String fileName=lastPathSegment.endsWith(".apk")?lastPathSegment:lastPathSegment+".apk";

        DownloadManager.Request request = new DownloadManager.Request(uri);

        // Saved in the "download" subfolder of this app's external files directory.
        request.setDestinationInExternalFilesDir(context, "download", fileName);

        request.setMimeType("application/vnd.android.package-archive");



        request.allowScanningByMediaScanner();

        request.setVisibleInDownloadsUi(true);

        request.setDescription("下载文件");

        // Restricted to Wi-Fi, so on mobile data the download stays pending until Wi-Fi is
        // available.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI); // 设置下载的网络类型

        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE); // 下载过程中通知栏有通知消息

        // The returned id is what the completion receiver compares against.
        downloadId = downloadManager.enqueue(request);


    }

    /**
     * Builds the install intent from the URI DownloadManager reports for downloadId. On Android N
     * and later, FLAG_GRANT_READ_URI_PERMISSION lets the installer read that URI.
     */
    private static void installApk(Context context) {
        Logger.logError("bigreader------","start to install");
        Intent intent1 = new Intent(Intent.ACTION_VIEW);

        intent1.addCategory(Intent.CATEGORY_DEFAULT);
        intent1.setDataAndType(downloadManager.getUriForDownloadedFile(downloadId),"application/vnd.android.package-archive");
        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        context.startActivity(intent1);
    }
}
