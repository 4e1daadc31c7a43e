/*
 * Provides a started service that runs one ChapterDownloader per book on the shared
 * ThreadPoolManager pool. Each start intent names a book by bookId and bookName and carries an
 * isGg flag. A request for a book still listed in downloadTasks is ignored. Progress and
 * completion are posted to RxBus as CacheEvent values, with rate 1 on completion, and completion
 * also stores the flag through BookCache.saveBookFlag.
 */
package com.alvevia.just.reader.network;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.alvevia.just.reader.mvp.eventbus.CacheEvent;
import com.alvevia.just.reader.mvp.eventbus.RxBus;
import com.alvevia.just.reader.reading.shelf.BookCache;
import com.alvevia.just.reader.utils.Logger;

import java.util.HashMap;

public class DownloadService extends Service {

    /**
     * Keyed by bookId. It is written on the main thread in onStartCommand, and entries are removed
     * from the worker thread in onComplete.
     */
    HashMap<String, ChapterDownloader> downloadTasks;
    String bookId;
    String bookName;
    boolean isGg;

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        downloadTasks = new HashMap<>();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null){//服务被系统重启时intent为空
            return super.onStartCommand(intent, flags, startId);
        }
        bookId = intent.getStringExtra("bookId");
        bookName = intent.getStringExtra("bookName");
        isGg = intent.getBooleanExtra("isGg", false);


        // An entry is removed only in onComplete. After onError the book stays listed, so later
        // requests for it are ignored while this service instance lives.
        if (downloadTasks.get(bookId) != null){//任务正在进行
            return super.onStartCommand(intent, flags, startId);
        }
        // The field is overwritten by the next start command, so this local keeps this task's own
        // flag for onComplete.
        final boolean taskIsGg = isGg;
        ChapterDownloader downloader = new ChapterDownloader(bookName, bookId, new ChapterDownloader.DownloadListener() {
            @Override
            public void onComplete(String bookId) {
                downloadTasks.remove(bookId);
                BookCache.getInstance().saveBookFlag(bookId, taskIsGg);
                RxBus.getDefault().post(new CacheEvent(bookId, 1f));
            }

            @Override
            public void onProgress(String bookId, float rate) {
                RxBus.getDefault().post(new CacheEvent(bookId, rate));
            }

            @Override
            public void onError(String error) {
                Logger.logWarning("bigreader------", "download ERROR:" + error);
            }
        });
        downloadTasks.put(bookId, downloader);
        ThreadPoolManager.execute(downloader);
        // The default return value is START_STICKY, so the system may restart the service with a
        // null intent, which is handled above.
        return super.onStartCommand(intent, flags, startId);
    }
}
