package com.sohu.android.plugin.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.sohu.android.plugin.STeamerConfiguration;
import com.sohu.android.plugin.download.DownloadTaskDatabase.DownloadTask;
import com.sohu.android.plugin.exception.STeamerException;
import com.sohu.android.plugin.helper.PluginHelper;
import com.sohu.android.plugin.internal.NetworkMonitor;
import com.sohu.android.plugin.network.BaseHttpClient;
import com.sohu.android.plugin.network.PluginHttpClient;
import com.sohu.android.plugin.utils.FileUtils;
import com.sohu.android.plugin.utils.IOUtils;
import com.sohu.android.plugin.utils.MD5Utils;
import com.sohu.android.plugin.utils.ProcessUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Download Manager
 * <p/>
 * Downloads files and resumes unfinished tasks when the network changes.
 */
public class DownloadManager implements NetworkMonitor.NetChangeListener {

    /**
     * Extra keys for the broadcasts this class sends: DOWNLOAD_START, DOWNLOAD_PROGRESS,
     * DOWNLOAD_SUCCESS, DOWNLOAD_FAILED, DOWNLOAD_MOBILE and DOWNLOAD_CLICK. Each broadcast is
     * limited to the app's own package and carries task.tag as its data URI when the tag is
     * non-empty.
     */
    public static final String EXTRA_DOWNLOAD_URL = "extra_download_url";
    public static final String EXTRA_DOWNLOAD_TASKID = "extra_download_taskid";
    public static final String EXTRA_DOWNLOAD_FILEID = "extra_download_fileid";
    public static final String EXTRA_DOWNLOAD_PERCENT = "extra_download_percent";
    public static final String EXTRA_DOWNLOAD_TOTAL = "extra_download_total";
    public static final String EXTRA_DOWNLOAD_PROGRESS = "extra_download_progress";
    public static final String EXTRA_LOCALFILE_URL = "extra_local_file";
    public static final String EXTRA_DOWNLOAD_OUT_OF_SPACE = "extra_download_out_of_space";
    public static final String EXTRA_DOWNLOAD_ERR_CODE = "extra_download_err_code";

    /**
     * 通知的起始Id,用于区分不同的通知
     */
    public static final int NOTIFICATION_BEGIN_CODE = 300000000;

    private ConnectivityManager connectivityManager;
    private NotificationManager notificationManager = null;

    /**
     * Every request this manager knows about, keyed by task.url. It holds the tasks restored from
     * the store plus the ones enqueued since. Entries leave only through remove or through expiry
     * in resumeAllTask. Because enqueue reuses the existing object for a URL, its connection and
     * progress state survive a second enqueue.
     */
    private Map<String, DownloadRequest> requests = new ConcurrentHashMap<String, DownloadRequest>();
    /**
     * URLs whose download has been started and has not yet ended in success, failure or removal.
     * startRequest skips any URL already listed here, so the same URL is not streamed twice at
     * once. cancelAllRunningTask empties it without touching the connections.
     */
    private Map<String, DownloadRequest> pendingRequests = new HashMap<String, DownloadRequest>();

    private DownloadTaskDatabase taskStore;

    private Context appContext;

    /**
     * Volatile so the double-checked locking in getDownloadManager publishes a fully built
     * instance to other threads.
     */
    private static volatile DownloadManager instance;

    /**
     * Create DownloadManager instance
     */
    private DownloadManager(Context appContext1) {
        // The host's application context is kept rather than the caller's context, so broadcasts,
        // notifications and storage paths belong to the host package.
        appContext = PluginHelper.getHostContext(appContext1)
                .getApplicationContext();
        notificationManager = (NotificationManager) appContext
                .getSystemService(Context.NOTIFICATION_SERVICE);

        connectivityManager = (ConnectivityManager) appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        taskStore = DownloadTaskDatabase.getInstance(appContext);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        // Rebuilds a DownloadRequest for every persisted task. setManager must run before the
        // request is used, because storage paths, notifications and broadcasts all read
        // manager.appContext.
        for (DownloadTaskDatabase.DownloadTask task : taskStore
                .getAllTasks()) {
            DownloadRequest request = new DownloadRequest(task);
            request.setManager(this);
            requests.put(request.getUrl(), request);
        }
        // Auto-resume runs only in the main process, so other processes that create the manager
        // load the tasks without starting downloads. The listener is registered in every process,
        // though.
        ProcessUtils.init(appContext1);
        if (ProcessUtils.isMainProcess()) {
            resumeAllTask();
        }
        NetworkMonitor.getInstance(appContext1).addListener(this);
    }

    /**
     * Synchronized so two callers cannot both pass the pendingRequests check for the same URL. A
     * network type of 0 or less fails with errCode 0. When task.finished is false, only a request
     * allowing NETWORK_MOBILE may run off Wi-Fi (errCode 1 otherwise), and NETWORK_NONE always
     * fails (errCode 1 off Wi-Fi, errCode 2 on Wi-Fi). When it is true, a Wi-Fi-only request on a
     * type above 1 asks for mobile confirmation and fails with errCode 3. A NETWORK_NONE request
     * instead takes the current type as its allowed type.
     */
    private synchronized void startRequest(DownloadRequest request) {
        String url = request.getUrl();
        if (pendingRequests.containsKey(url)) {
            return;
        }
        int netType = NetworkMonitor.getInstance(appContext).getNetworkType();
        int allowedNetType = request.getAllowedNetType();
        if (netType <= 0) {
            // onException is called with a null URL and no connection. If progressInfo has not
            // been loaded yet, setFileDownloadProgress ignores it, so no sidecar is written.
            request.onException(null, new STeamerException("errCode:" + 0));
            return;
        }
        boolean usingMobile = allowedNetType == DownloadRequest.NETWORK_MOBILE;
        boolean usingWifi = allowedNetType == DownloadRequest.NETWORK_WIFI;
        boolean isNetNone = allowedNetType == DownloadRequest.NETWORK_NONE;
        if (!request.task.finished) {
            if (!usingMobile && netType != ConnectivityManager.TYPE_WIFI) {
                request.onException(null, new STeamerException("errCode:" + 1));
                return;
            }
            if (isNetNone) {
                request.onException(null, new STeamerException("errCode:" + 2));
                return;
            }
        } else {
            if (usingWifi && netType > 1) {
                request.notifyNeedMobileConfirm(request.manager, request.task.localPath);
                request.onException(null, new STeamerException("errCode:" + 3));
                return;
            }
            if (isNetNone) {
                if (netType == ConnectivityManager.TYPE_WIFI) {
                    request.task.allowedNet = DownloadRequest.NETWORK_WIFI;
                } else if (netType > 1) {
                    request.task.allowedNet = DownloadRequest.NETWORK_MOBILE;
                }
            }
        }
        // The URL is marked pending before the stream starts. The success and failure callbacks
        // remove it again.
        pendingRequests.put(url, request);

        doDownload(request, url);
    }

    /**
     * Starts a GET on the real URL (the redirect target if one was saved, else the original). The
     * request itself is the mapper target and serves as the progress, success and error callback.
     * Any exception thrown while starting the stream is printed and not rethrown.
     */
    private void doDownload(final DownloadRequest request, String url) {
        try {
            URL realURL = request.getRealURL();
            PluginHttpClient.defaultClient().STREAM(
                    realURL,
                    "GET",
                    new BaseHttpClient.FileHttpMapper(request.getStorageDir(),
                            request) {

                        @Override
                        public void beforeConnect(HttpURLConnection con) {
                            // The connection is kept so that remove and abort can disconnect it
                            // mid-transfer.
                            request.connection = con;
                            // progressInfo must already be loaded here; in this class only
                            // resetProgressInfo and getProgressInfo set it. If the saved local
                            // path differs from the path the mapper picks for this URL, the old
                            // partial file and its sidecar are deleted and no range is asked for.
                            // Otherwise the transfer resumes with a range header; for example,
                            // 1048576 bytes already saved gives "bytes=1048576-".
                            if (request.progressInfo.downloadedSize > 0) {
                                String localPath = request.task.localPath;
                                File destFile = new File(getFilePath(con.getURL()));

                                if (!TextUtils.isEmpty(localPath)
                                        && !destFile.getAbsolutePath().equals(
                                        localPath)) {
                                    new File(localPath).delete();
                                    new File(localPath + ".downloadinfo")
                                            .delete();
                                } else {
                                    con.addRequestProperty("RANGE", "bytes="
                                            + request.progressInfo.downloadedSize
                                            + "-");
                                }
                            }

                        }

                        @Override
                        public File beforeRequest(URL url) {
                            // Reloads the sidecar for the computed storage path. A complete record
                            // (nonzero total equal to downloaded) returns the existing file
                            // instead of null.
                            DownloadProgressInfo progressInfo = request
                                    .resetProgressInfo();
                            if (progressInfo.isComplete()) {
                                File cachedFile = new File(
                                        request.getStorageFilePath());
                                return cachedFile;
                            }
                            return null;
                        }

                    }, request, request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param ctx Application Context
     * @return DownloadManager instance
     */
    @SuppressWarnings("all")
    public static DownloadManager getDownloadManager(Context ctx) {
        // Double-checked locking. Only the context passed on the first call is used; later
        // contexts are ignored.
        if (null == instance) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager(ctx);
                }
            }
        }
        return instance;
    }



    /**
     * Reads the sidecar as two longs (total, then downloaded) followed by a modified-UTF content
     * type. If the data file is missing, its sidecar is deleted and an empty record (0/0, null
     * type) is returned. Read errors are swallowed, so a short or corrupt sidecar yields whatever
     * fields were read before the failure.
     */
    public static DownloadProgressInfo getFileDownloadProgress(File file) {
        DownloadProgressInfo progressInfo = new DownloadProgressInfo();
        DataInputStream inputStream = null;
        try {
            File infoFile = new File(file.getAbsolutePath() + ".downloadinfo");
            if (!file.exists()) {
                infoFile.delete();
                return progressInfo;
            }
            if (infoFile.exists()) {
                inputStream = new DataInputStream(new FileInputStream(infoFile));
                progressInfo.totalSize = inputStream.readLong();
                progressInfo.downloadedSize = inputStream.readLong();
                progressInfo.contentType = inputStream.readUTF();
            }
        } catch (Exception e) {
        } finally {
            IOUtils.closeQuietly(inputStream);
        }

        return progressInfo;
    }

    /**
     * Overwrites the sidecar in the format read by getFileDownloadProgress. An empty path or a
     * null record writes nothing, and write errors are swallowed.
     */
    public static void setFileDownloadProgress(String localPath,
                                               DownloadProgressInfo downloadInfo) {
        if (TextUtils.isEmpty(localPath)) {
            return;
        }
        if (downloadInfo == null) {
            return;
        }
        File localFileInfo = new File(localPath + ".downloadinfo");
        DataOutputStream outputStream = null;
        try {
            outputStream = new DataOutputStream(new FileOutputStream(
                    localFileInfo));
            outputStream.writeLong(downloadInfo.totalSize);
            outputStream.writeLong(downloadInfo.downloadedSize);
            outputStream.writeUTF(downloadInfo.contentType);
        } catch (Exception e) {
        } finally {
            IOUtils.closeQuietly(outputStream);
        }
    }

    /**
     * Only forgets which URLs are in flight, so startRequest will no longer skip them. Open
     * connections are not closed here.
     */
    public void cancelAllRunningTask() {
        pendingRequests.clear();
    }

    public void download(DownloadRequest request) {
        enqueue(request);
    }

    /**
     * @return the task Id
     */
    public long enqueue(final DownloadRequest request) {
        DownloadTaskDatabase.DownloadTask task = request.task;
        DownloadRequest oriRequest = requests.get(task.url);
        if (oriRequest != null) {
            // An enqueue with task.finished set and NETWORK_NONE allowed, arriving on a type above
            // 1 for a task previously limited to Wi-Fi, is promoted to NETWORK_MOBILE.
            // startRequest then starts it directly instead of asking for confirmation.
            if (request.task.finished
                    && request.task.allowedNet == DownloadRequest.NETWORK_NONE) {
                int netType = NetworkMonitor.getInstance(appContext)
                        .getNetworkType();
                if (netType > 1
                        && oriRequest.task.allowedNet == DownloadRequest.NETWORK_WIFI) {
                    request.task.allowedNet = DownloadRequest.NETWORK_MOBILE;
                }
            }
            request.task.localPath = oriRequest.task.localPath;
            request.task.taskId = oriRequest.task.taskId;
            request.task.realUrl = oriRequest.task.realUrl;
            oriRequest.task = request.task;
            oriRequest.storageType = request.storageType;
            oriRequest.initNotification();
            taskStore.updateTask(oriRequest.task);
            startRequest(oriRequest);
            return oriRequest.task.taskId;
        } else {
            // The store is written before initNotification, whose notification id is derived from
            // task.taskId.
            taskStore.addTask(task);
            request.setManager(this);
            request.initNotification();
            requests.put(request.getUrl(), request);
            startRequest(request);
            return request.task.taskId;
        }
    }

    public DownloadRequest getDownloadRequestOfUrl(String url) {
        return requests.get(url);
    }

    /**
     * Returns the file only for a nonzero id whose stored task has a local path and whose sidecar
     * says complete. For example, 0/0 or 500/1000 gives null. The next two methods apply the same
     * checks.
     */
    public File getDownloadedFile(long taskId) {
        if (taskId == 0) {
            return null;
        }
        DownloadTaskDatabase.DownloadTask task = taskStore.getTask(taskId);
        if (task == null || TextUtils.isEmpty(task.localPath)) {
            return null;
        }
        File localFile = new File(task.localPath);
        DownloadProgressInfo progressInfo = getFileDownloadProgress(localFile);
        if (!progressInfo.isComplete()) {
            return null;
        }
        return localFile;
    }

    public String getMimeTypeForDownloadedFile(long taskId) {
        if (taskId == 0) {
            return null;
        }
        DownloadTaskDatabase.DownloadTask task = taskStore.getTask(taskId);
        if (task == null || TextUtils.isEmpty(task.localPath)) {
            return null;
        }
        File localFile = new File(task.localPath);
        DownloadProgressInfo progressInfo = getFileDownloadProgress(localFile);
        if (!progressInfo.isComplete()) {
            return null;
        }
        return progressInfo.contentType;
    }

    public Uri getUriForDownloadedFile(long taskId) {

        if (taskId == 0) {
            return null;
        }
        DownloadTaskDatabase.DownloadTask task = taskStore.getTask(taskId);
        if (task == null || TextUtils.isEmpty(task.localPath)) {
            return null;
        }
        File localFile = new File(task.localPath);
        DownloadProgressInfo progressInfo = getFileDownloadProgress(localFile);
        if (!progressInfo.isComplete()) {
            return null;
        }
        return Uri.fromFile(localFile);
    }

    @Override
    public void onNetChanged(int netType, int previousNetType) {
        if (netType > 0) {
            cancelAllRunningTask();
            resumeAllTask();
        }
    }

    /**
     * Removes the task everywhere: from the request map, the store, the data file and its sidecar.
     * It then disconnects the transfer if one is pending. An unknown id does nothing.
     */
    public void remove(long taskId) {
        DownloadTaskDatabase.DownloadTask task = taskStore.getTask(taskId);
        if (task != null) {
            requests.remove(task.url);
            taskStore.removeTask(task);
            if (!TextUtils.isEmpty(task.localPath)) {
                new File(task.localPath).delete();
                new File(task.localPath + ".downloadinfo").delete();
            }
            DownloadRequest req = pendingRequests.remove(task.url);
            if (req != null) {
                if (req.connection != null) {
                    req.connection.disconnect();
                }
            }
        }
    }

    /**
     * Does nothing unless the configuration allows auto-resume. The iterator's remove is used so
     * expired entries can be dropped from the concurrent map during the loop. An expireTime of 0
     * or less never expires. Complete files are skipped, and everything else goes through
     * startRequest. Expired rows are purged from the store once, after the loop.
     */
    public void resumeAllTask() {
        if (!STeamerConfiguration.getInstance().isAllowAutoResumeDownload()) {
            return;
        }
        boolean hasExpired = false;
        for (Iterator<Map.Entry<String, DownloadRequest>> iterator = requests
                .entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<String, DownloadRequest> entry = iterator.next();
            DownloadRequest request = entry.getValue();
            if (request.task.expireTime > 0
                    && request.task.expireTime < System.currentTimeMillis()) {
                hasExpired = true;
                iterator.remove();
                if (!TextUtils.isEmpty(request.task.localPath)) {
                    File localFile = new File(request.task.localPath);
                    localFile.delete();
                }
                continue;
            }
            if (!TextUtils.isEmpty(request.task.localPath)) {
                File localFile = new File(request.task.localPath);
                DownloadProgressInfo progressInfo = DownloadManager
                        .getFileDownloadProgress(localFile);
                if (progressInfo.isComplete()) {
                    continue;
                }
            }

            startRequest(request);
        }
        if (hasExpired) {
            taskStore.clearExpired();
        }
    }

    /**
     * Implement this interface to receive download success notify.
     */
    public static interface DownloadListener {

        void onDownloadSuccess(DownloadManager manager, File localFile);

    }

    /*
     * Download task progress information
     */
    public static class DownloadProgressInfo {

        public String contentType;

        public long downloadedSize;

        public long totalSize;

        /**
         * A zero total never counts as complete. For example, 0/0 is incomplete and 2048/2048 is
         * complete.
         */
        public boolean isComplete() {
            return totalSize != 0 && totalSize == downloadedSize;
        }
    }

    /**
     * One download, holding the persisted DownloadTask together with in-memory state: connection,
     * progress, notification builder and storage choice. It serves as the HTTP client's error,
     * progress and success callback. Equality and hashing use task.url only, matching the keys of
     * the manager's maps. The setters return this for chaining, and they must be called before
     * enqueue for their values to be saved with the task.
     */
    public static class DownloadRequest implements
            BaseHttpClient.HttpErrorCallBack, BaseHttpClient.HttpProgressCallBack,
            BaseHttpClient.HttpSuccessCallBack<File> {

        /**
         * Bit flags tested with "&" in getStorageDir. STORAGE_AUTO (3) includes the
         * STORAGE_EXTERNAL bit (1), so both may use external storage; STORAGE_INTERNAL (2) never
         * does.
         */
        public static final int STORAGE_AUTO = 3;

        public static final int STORAGE_EXTERNAL = 1;

        public static final int STORAGE_INTERNAL = 2;

        /**
         * Values stored in task.allowedNet and checked by startRequest and enqueue.
         */
        public static final int NETWORK_MOBILE = 1;

        public static final int NETWORK_WIFI = 2;

        public static final int NETWORK_NONE = 3;


        private DownloadManager manager;

        /**
         * 文件大小
         */
        private long fileSize;

        private HttpURLConnection connection;

        /**
         * Counts onProgress calls so the sidecar is written only on every tenth one.
         */
        private int progressCounter;

        private String fileName;

        private boolean downloading;

        /**
         * Lazily loaded from the sidecar. It stays null for a restored or rejected request until
         * getProgressInfo or resetProgressInfo runs.
         */
        private DownloadProgressInfo progressInfo;


        /**
         * if storageDir not empty , use it
         */
        private String storageDir = "";

        private DownloadTask task;

        private Notification.Builder notificationBuilder = null;

        private int storageType = STORAGE_AUTO;

        /**
         * 获取通知Id
         */
        private int getNotificationId() {
            // Offsets the task id into the notification range; for example, taskId 5 gives
            // 300000005. The same value is the request code of the click PendingIntent.
            return (int) (task.taskId + NOTIFICATION_BEGIN_CODE);
        }

        /**
         * create a download task instance
         */
        public DownloadRequest(String downloadUrl) {
            task = new DownloadTask();
            task.url = downloadUrl;
            task.createTime = System.currentTimeMillis();
        }

        /**
         * Bundle.getInt returns 0 for a missing STORAGE_TYPE key, and 0 is mapped to STORAGE_AUTO.
         */
        public DownloadRequest(Bundle data) {
            task = new DownloadTask(data);
            storageType = data.getInt("STORAGE_TYPE");
            if (storageType == 0) {
                storageType = STORAGE_AUTO;
            }
        }

        /**
         * Used only for tasks restored from the store. storageType stays at its STORAGE_AUTO
         * default, and the caller must set the manager.
         */
        private DownloadRequest(DownloadTask task) {
            this.task = task;
        }

        /**
         * Checks the write-external-storage permission of the host package rather than the
         * context's own package.
         */
        private boolean hasWritePermission(Context context) {
            PackageManager pm = context.getPackageManager();
            String packageName = PluginHelper
                    .getHostPackageName(context);
            boolean canSaveToExternalStorage = (pm.checkPermission(
                    "android.permission.WRITE_EXTERNAL_STORAGE", packageName) == PackageManager.PERMISSION_GRANTED);
            return canSaveToExternalStorage;
        }


        /**
         * SDK use this method to initialize it's DownloadManager
         */
        DownloadRequest setManager(DownloadManager manager) {
            this.manager = manager;
            return this;
        }

        /**
         * Broadcasts DOWNLOAD_SUCCESS, and if a notification is showing, turns it into a
         * tap-to-open notification. Clearing the builder afterwards makes isShowingNotification
         * false, so later calls do not update that notification.
         */
        void notifySuccess(DownloadManager manager, File localFile) {
            Intent successIntent = new Intent(
                    "com.sohu.plugin.action.DOWNLOAD_SUCCESS");
            successIntent.putExtra(EXTRA_LOCALFILE_URL,
                    localFile.getAbsolutePath());
            successIntent.putExtra(EXTRA_DOWNLOAD_URL, task.url);
            successIntent.putExtra(EXTRA_DOWNLOAD_TASKID, task.taskId);
            successIntent.putExtra(EXTRA_DOWNLOAD_FILEID, task.fileId);

            successIntent.setPackage(this.manager.appContext.getPackageName());
            if (!TextUtils.isEmpty(task.tag)) {
                successIntent.setData(Uri.parse(task.tag));
            }
            this.manager.appContext.sendBroadcast(successIntent);
            if (isShowingNotification()) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri;
                String contentType;
                // 文件类型为空或Octet-stream时，apk按安装包处理，其余按*/*处理
                if (TextUtils.isEmpty(progressInfo.contentType)
                        || progressInfo.contentType
                        .equalsIgnoreCase("application/octet-stream")) {
                    boolean isAPK = localFile.getAbsolutePath().endsWith(".apk");
                    if (isAPK) {
                        uri = Uri.fromFile(localFile);
                        contentType = "application/vnd.android.package-archive";
                    } else {
                        uri = Uri.fromFile(localFile);
                        contentType = "*/*";
                    }

                } else {
                    uri = Uri.fromFile(localFile);
                    contentType = progressInfo.contentType;
                }
                intent.setDataAndType(uri, contentType);
                PendingIntent contentIntent = PendingIntent.getActivity(
                        this.manager.appContext, 0, intent, 0);
                notificationBuilder.setContentTitle(localFile.getName());
                notificationBuilder.setContentText("下载已完成");
                notificationBuilder.setContentIntent(contentIntent);
                notificationBuilder.setAutoCancel(true);
                notificationBuilder
                        .setSmallIcon(android.R.drawable.stat_sys_download_done);
                this.manager.notificationManager.notify(getNotificationId(),
                        notificationBuilder.getNotification());
                notificationBuilder = null;
            }
            // Removing the URL from pending last lets the same URL be started again.
            this.manager.pendingRequests.remove(this.getUrl());
        }

        /**
         * Sends DOWNLOAD_MOBILE with the same extras as a success broadcast plus
         * EXTRA_DOWNLOAD_OUT_OF_SPACE set to true. startRequest calls it before failing with
         * errCode 3.
         */
        void notifyNeedMobileConfirm(DownloadManager manager,
                                     String localFilePath) {
            Intent successIntent = new Intent(
                    "com.sohu.plugin.action.DOWNLOAD_MOBILE");
            successIntent.putExtra(EXTRA_LOCALFILE_URL, localFilePath);
            successIntent.putExtra(EXTRA_DOWNLOAD_URL, task.url);
            successIntent.putExtra(EXTRA_DOWNLOAD_TASKID, task.taskId);
            successIntent.putExtra(EXTRA_DOWNLOAD_FILEID, task.fileId);
            successIntent.putExtra(EXTRA_DOWNLOAD_OUT_OF_SPACE, true);

            successIntent.setPackage(this.manager.appContext.getPackageName());
            if (!TextUtils.isEmpty(task.tag)) {
                successIntent.setData(Uri.parse(task.tag));
            }
            this.manager.appContext.sendBroadcast(successIntent);
        }

        /**
         * failedMsg is the exception message, such as "errCode:5", and is sent as
         * EXTRA_DOWNLOAD_ERR_CODE.
         */
        void notifyFailed(DownloadManager manager, String failedFile,
                          String failedMsg) {
            Intent failedIntent = new Intent(
                    "com.sohu.plugin.action.DOWNLOAD_FAILED");
            failedIntent.putExtra(EXTRA_LOCALFILE_URL, failedFile);
            failedIntent.putExtra(EXTRA_DOWNLOAD_URL, task.url);
            failedIntent.putExtra(EXTRA_DOWNLOAD_TASKID, task.taskId);
            failedIntent.putExtra(EXTRA_DOWNLOAD_FILEID, task.fileId);
            failedIntent.putExtra(EXTRA_DOWNLOAD_ERR_CODE, failedMsg);
            failedIntent.setPackage(this.manager.appContext.getPackageName());
            if (!TextUtils.isEmpty(task.tag)) {
                failedIntent.setData(Uri.parse(task.tag));
            }
            this.manager.appContext.sendBroadcast(failedIntent);
        }

        public void abort() {
            if (connection != null) {
                connection.disconnect();
            }
        }

        /**
         * Uses the same DOWNLOAD_FAILED action as notifyFailed, but always sends errCode 4 and the
         * out-of-space flag.
         */
        void notifyOutOfSpace(DownloadManager manager, String failedFile) {
            Intent failedIntent = new Intent(
                    "com.sohu.plugin.action.DOWNLOAD_FAILED");
            failedIntent.putExtra(EXTRA_LOCALFILE_URL, failedFile);
            failedIntent.putExtra(EXTRA_DOWNLOAD_URL, task.url);
            failedIntent.putExtra(EXTRA_DOWNLOAD_TASKID, task.taskId);
            failedIntent.putExtra(EXTRA_DOWNLOAD_FILEID, task.fileId);
            failedIntent.putExtra(EXTRA_DOWNLOAD_OUT_OF_SPACE, true);
            failedIntent.putExtra(EXTRA_DOWNLOAD_ERR_CODE, "errCode:" + 4);
            failedIntent.setPackage(this.manager.appContext.getPackageName());
            if (!TextUtils.isEmpty(task.tag)) {
                failedIntent.setData(Uri.parse(task.tag));
            }
            this.manager.appContext.sendBroadcast(failedIntent);
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null || !(obj instanceof DownloadRequest)) {
                return false;
            }
            DownloadRequest request = (DownloadRequest) obj;
            return task.url.equals(request.getUrl());
        }

        public int getAllowedNetType() {
            return task.allowedNet;
        }

        public String getContentType() {
            if (progressInfo == null) {
                return null;
            }
            return progressInfo.contentType;
        }

        public long getExpTime() {
            return task.expireTime;
        }

        public long getFileSize() {
            return fileSize;
        }

        public String getMd5() {
            return task.md5;
        }

        public DownloadProgressInfo getProgressInfo() {
            if (progressInfo == null) {
                progressInfo = getFileDownloadProgress(new File(
                        getStorageFilePath()));
            }
            return progressInfo;
        }

        /**
         * Prefers the saved realUrl (recorded in onBegin) over the original URL. A malformed URL
         * returns null.
         */
        public URL getRealURL() {
            URL url = null;
            try {
                url = new URL(TextUtils.isEmpty(task.realUrl) ? task.url
                        : task.realUrl);
            } catch (MalformedURLException e) {
            }
            return url;
        }

        /**
         * Computed once and cached; a non-empty storageDir is returned as is. External storage is
         * used only if the host may write to it, the STORAGE_EXTERNAL bit is set, the media is
         * mounted and FileUtils reports free space above 0. Otherwise the app cache directory is
         * used. Both choices end in ".SohuPluginCache".
         */
        public String getStorageDir() {
            if (!TextUtils.isEmpty(storageDir)) {
                return storageDir;
            } else {
                String rootDir = "";
                if (hasWritePermission(manager.appContext)
                        && (storageType & STORAGE_EXTERNAL) != 0
                        && Environment.MEDIA_MOUNTED.equals(Environment
                        .getExternalStorageState())
                        && FileUtils.getExternalAvailableSpace() > 0) {
                    rootDir = Environment.getExternalStorageDirectory()
                            .getAbsolutePath()
                            + File.separator
                            + ".SohuPluginCache";
                } else {
                    rootDir = this.manager.appContext.getCacheDir()
                            .getAbsolutePath()
                            + File.separator
                            + ".SohuPluginCache";
                }
                storageDir = rootDir;
                return storageDir;
            }
        }

        public String getStorageFilePath() {
            URL url = getRealURL();
            String storagePath = getStorageDir() + File.separator
                    + url.getHost() + File.separator + url.getPath();
            return storagePath;
        }

        public int getStorageType() {
            return storageType;
        }

        public String getTag() {
            return task.tag;
        }

        public long getTaskId() {
            return task.taskId;
        }

        public String getUrl() {
            return task.url;
        }

        @Override
        public int hashCode() {
            return task.url.hashCode();
        }

        /**
         * Does nothing if a builder already exists or showProcess is 0. While downloading, it
         * shows the title and percent from progressInfo; a 0/0 record gives NaN, which the int
         * cast turns into 0. The click broadcast carries task.fileId under EXTRA_DOWNLOAD_TASKID,
         * with FLAG_UPDATE_CURRENT and a per-task request code.
         */
        public void initNotification() {
            if (this.notificationBuilder != null) {
                return;
            }
            if (shouldShowInNotification()) {
                notificationBuilder = new Notification.Builder(manager.appContext);
                notificationBuilder.setContentText(getRealURL().getHost());
                if (downloading) {
                    notificationBuilder.setContentTitle(this.fileName);
                    notificationBuilder.setProgress(
                            100,
                            (int) (progressInfo.downloadedSize * 1.0
                                    / progressInfo.totalSize * 100.0), false);
                    notificationBuilder
                            .setSmallIcon(android.R.drawable.stat_sys_download);
                } else {
                    notificationBuilder.setContentTitle("准备下载");
                    notificationBuilder
                            .setSmallIcon(android.R.drawable.stat_sys_download_done);
                }

                Intent clickIntent = new Intent(
                        "com.sohu.plugin.action.DOWNLOAD_CLICK");
                clickIntent.putExtra(EXTRA_DOWNLOAD_URL, task.url);
                clickIntent.putExtra(EXTRA_DOWNLOAD_TASKID, task.fileId);
                notificationBuilder.setContentIntent(PendingIntent
                        .getBroadcast(manager.appContext,
                                (int) (task.taskId + NOTIFICATION_BEGIN_CODE),
                                clickIntent, PendingIntent.FLAG_UPDATE_CURRENT));

                manager.notificationManager.notify(getNotificationId(),
                        notificationBuilder.getNotification());
            }
        }

        /**
         * whether show this task in notification
         */
        public boolean isShowingNotification() {
            return notificationBuilder != null;
        }

        @Override
        public void onBegin(URL url, File file, String contentType) {
            progressInfo.contentType = contentType;
            downloading = true;
            String localName = file.getAbsolutePath();
            String remoteUrl = url.toString();
            if (!localName.equals(task.localPath)
                    || !remoteUrl.equals(task.realUrl)) {
                task.localPath = localName;
                task.realUrl = remoteUrl;
                this.manager.taskStore.updateTask(task);
            }
            fileName = file.getName();
            if (isShowingNotification()) {
                notificationBuilder.setContentTitle(fileName);
                notificationBuilder.setContentText(url.getHost());
                notificationBuilder
                        .setSmallIcon(android.R.drawable.stat_sys_download);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    notificationBuilder.setProgress(100, 0, false);
                }
                this.manager.notificationManager.notify(getNotificationId(),
                        notificationBuilder.getNotification());
            }
            Intent beginIntent = new Intent(
                    "com.sohu.plugin.action.DOWNLOAD_START");
            beginIntent.putExtra(EXTRA_DOWNLOAD_URL, task.url);
            beginIntent.putExtra(EXTRA_DOWNLOAD_TASKID, task.taskId);
            beginIntent.putExtra(EXTRA_DOWNLOAD_FILEID, task.fileId);
            beginIntent.setPackage(this.manager.appContext.getPackageName());
            if (!TextUtils.isEmpty(task.tag)) {
                beginIntent.setData(Uri.parse(task.tag));
            }
            this.manager.appContext.sendBroadcast(beginIntent);

        }

        @Override
        public void onException(URL url, Exception exception) {

            if (exception != null) {
                exception.printStackTrace();
            }
            // An HTTP status error deletes the partial file and its sidecar, so the next attempt
            // starts from zero. The sidecar rewritten a few lines later is discarded on the next
            // read, because getFileDownloadProgress drops a sidecar whose data file is gone.
            boolean isHttpError = exception instanceof BaseHttpClient.HttpCodeException;
            if (isHttpError) {
                String filePath = task.localPath;
                if (!TextUtils.isEmpty(filePath)) {
                    new File(filePath).delete();
                    new File(filePath + ".downloadinfo").delete();
                }
            }
            this.connection = null;
            downloading = false;
            if (isShowingNotification()) {
                notificationBuilder.setContentText("下载已暂停");
                notificationBuilder
                        .setSmallIcon(android.R.drawable.stat_sys_download_done);
                this.manager.notificationManager.notify(getNotificationId(),
                        notificationBuilder.getNotification());
            }

            // Saves the last known progress so a later resume can ask for a range, then frees the
            // URL for startRequest.
            setFileDownloadProgress(task.localPath, progressInfo);
            this.manager.pendingRequests.remove(getUrl());
            if (exception instanceof BaseHttpClient.OutOfFreeSpaceException) {
                notifyOutOfSpace(this.manager, task.localPath);
            } else {
                notifyFailed(this.manager, task.localPath,
                        exception.getMessage());
            }
        }

        @Override
        public void onProgress(long total, long completed) {
            progressInfo.downloadedSize = completed;
            progressInfo.totalSize = total;
            progressCounter++;
            if (progressCounter == 10) {
                progressCounter = 0;
                setFileDownloadProgress(task.localPath, progressInfo);
            }

            if (isShowingNotification()) {
                notificationBuilder.setContentTitle(fileName);
                notificationBuilder.setProgress(100,
                        (int) (completed * 1.0 / total * 100.0), false);
                notificationBuilder
                        .setSmallIcon(android.R.drawable.stat_sys_download);
                this.manager.notificationManager.notify(getNotificationId(),
                        notificationBuilder.getNotification());
            }

            Intent progressIntent = new Intent(
                    "com.sohu.plugin.action.DOWNLOAD_PROGRESS");
            progressIntent.putExtra(EXTRA_DOWNLOAD_URL, task.url);
            progressIntent.putExtra(EXTRA_DOWNLOAD_PERCENT,
                    (int) (completed * 1.0 / total * 100.0));
            progressIntent.putExtra(EXTRA_DOWNLOAD_TOTAL, total);
            progressIntent.putExtra(EXTRA_DOWNLOAD_PROGRESS, completed);
            progressIntent.putExtra(EXTRA_DOWNLOAD_TASKID, task.taskId);
            progressIntent.putExtra(EXTRA_DOWNLOAD_FILEID, task.fileId);
            progressIntent.setPackage(this.manager.appContext.getPackageName());
            if (!TextUtils.isEmpty(task.tag)) {
                progressIntent.setData(Uri.parse(task.tag));
            }
            this.manager.appContext.sendBroadcast(progressIntent);
        }

        @Override
        public void onResponse(URL url, File localFile) {
            this.connection = null;
            downloading = false;
            if (localFile == null) {
                this.manager.pendingRequests.remove(getUrl());
                notifyFailed(this.manager, null, "errCode:" + 5);
                return;
            }
            if (!TextUtils.isEmpty(task.md5)) {
                String md5 = null;
                try {
                    md5 = MD5Utils.md5File(localFile);
                } catch (Exception e) {
                }
                if (!task.md5.equalsIgnoreCase(md5)) {
                    notifyFailed(this.manager, localFile.getAbsolutePath(),
                            "errCode:" + 6);
                    progressInfo.downloadedSize = 0;
                    progressInfo.totalSize = 0;
                    progressInfo.contentType = "";
                    setFileDownloadProgress(task.localPath, progressInfo);
                    this.manager.pendingRequests.remove(getUrl());
                    localFile.delete();
                    return;
                }
            }
            // A local path is saved here only if onBegin never recorded one, for example when
            // beforeRequest returned an already complete cached file.
            if (TextUtils.isEmpty(task.localPath)) {
                task.localPath = localFile.getAbsolutePath();
                this.manager.taskStore.updateTask(task);
            }

            fileName = localFile.getName();
            setFileDownloadProgress(task.localPath, progressInfo);
            notifySuccess(this.manager, localFile);

        }

        /**
         * Replaces progressInfo with the sidecar at the computed storage path, discarding any
         * in-memory progress.
         */
        public DownloadProgressInfo resetProgressInfo() {
            progressInfo = getFileDownloadProgress(new File(getStorageFilePath()));
            return progressInfo;
        }

        public DownloadRequest setAllowedNetType(int type) {
            task.allowedNet = type;
            return this;
        }

        public DownloadRequest setExpTime(long expTime) {
            // A value of 0 or less becomes 30 days (2,592,000,000 ms). The stored expireTime is an
            // absolute time, now plus the duration, which resumeAllTask compares with the current
            // time.
            expTime = expTime <= 0 ? 30L * 24 * 60 * 60 * 1000 : expTime;
            expTime = System.currentTimeMillis() + expTime;
            task.expireTime = expTime;
            return this;
        }

        public DownloadRequest setFileSize(long fileSize) {
            this.fileSize = fileSize;
            return this;
        }

        public DownloadRequest setMd5(String md5) {
            task.md5 = md5;
            return this;
        }

        /**
         * Put task in notification
         */
        public DownloadRequest setShowInNotification(boolean show) {
            // Stored as 1 or 0 in task.showProcess, which shouldShowInNotification tests against
            // 0.
            task.showProcess = show ? 1 : 0;
            return this;
        }

        public DownloadRequest setStorageType(int storageType) {
            this.storageType = storageType;
            return this;
        }

        public DownloadRequest setTag(String tag) {
            task.tag = tag;
            return this;
        }

        /**
         * Writes task.fileId, not task.taskId. Broadcasts send it as EXTRA_DOWNLOAD_FILEID.
         */
        public DownloadRequest setTaskId(long fileId) {
            task.fileId = fileId;
            return this;
        }

        public DownloadRequest setUrl(String url) {
            task.url = url;
            return this;
        }

        public DownloadRequest setUsingMobile(boolean usingMobile) {
            // Writes task.finished, which selects which branch of the network rules startRequest
            // applies and enables the NETWORK_MOBILE promotion in enqueue.
            task.finished = usingMobile;
            return this;
        }

        public boolean shouldShowInNotification() {
            return task.showProcess != 0;
        }
    }
}
