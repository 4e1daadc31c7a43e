/*
 * Refreshes the cached chapter lists of shelved books that are not marked complete, running on the
 * IntentService worker thread. checkUpdate joins their names into one comma-separated string and
 * asks ApiClient instance 1, then instance 2 if the first returns nothing, which books changed.
 * For each book whose server chapter count exceeds the cached total, it fetches the chapter list
 * and book detail, replaces the cached chapter file and saves position, update time, completion
 * flag and last chapter. Saved books are posted together in one UpdateEvent. An error in one book
 * is logged and skipped; any other error ends the run.
 */
package com.alvevia.just.reader.utils;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.alvevia.just.reader.APPApplication;
import com.alvevia.just.reader.bean.BookChapters;
import com.alvevia.just.reader.bean.BookDetailInfo;
import com.alvevia.just.reader.bean.BookUpdate;
import com.alvevia.just.reader.mvp.eventbus.RxBus;
import com.alvevia.just.reader.mvp.eventbus.UpdateEvent;
import com.alvevia.just.reader.network.ApiClient;
import com.alvevia.just.reader.reading.shelf.BookCache;

import java.util.ArrayList;
import java.util.List;

public class UpdateBookServer extends IntentService {

    public UpdateBookServer(String name) {
        super(name);
    }

    public UpdateBookServer() {
        
        super("UpdateBookServer");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
            // One full check runs per intent, after which the service stops itself.
            checkUpdate();
            stopSelf();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public void checkUpdate() {

        Logger.logWarning("bigreader------", "check update");
        List<String> list = BookCache.getInstance().getBookNames();

        // An empty shelf makes no network request.
        if (list.size() <= 0)
            return;

        boolean isFirst = true;
        String book = "";
        ArrayList<String> updatedId = new ArrayList<String>();
        // Complete books are left out of the query; names a, b (complete) and c give "a,c".
        for (int i = 0; i < list.size(); i++) {
            if (BookCache.getInstance().isBookComplete(list.get(i))) {
                continue;
            }
            if (isFirst) {
                book = list.get(i);
                isFirst = false;
                continue;
            }
            book = book + "," + list.get(i);
        }
        try{
            JsonArray pika = ApiClient.getInstance(1)
                    .fetchUpdated(book);
            if (pika == null || pika.size() == 0)
                pika = ApiClient.getInstance(2)
                        .fetchUpdated(book);
                Logger.logError("bigreader------", "-1");

            // If instance 2 also returns null, this call throws and the outer catch ends the run.
            if (pika.size() == 0) {
                Logger.logError("bigreader------", "update size 0");
                return;
            }
            for (int i = 0; i < pika.size(); i++) {
                try {
                Logger.logError("bigreader------", "1");
                JsonElement el = pika.get(i);
                JsonObject obj = el.getAsJsonObject();
                BookUpdate update = APPApplication.gsonInstance().fromJson(
                        obj, BookUpdate.class);
                String updateBook = update.get_id();
                // Only books with more chapters on the server than in the cache are fetched.
                if (update.getChaptersCount() > BookCache.getInstance()
                        .getTotalCount(updateBook)) {
                    Logger.logError("bigreader------", "2");
                    JsonObject jobj = ApiClient.getInstance(1)
                            .fetchChapters(updateBook);
                    // Falls back to instance 2 when the response lacks a non-empty mixToc chapter
                    // list.
                    if (jobj == null
                            || !jobj.has("mixToc")
                            || jobj.get("mixToc").isJsonNull()
                            || jobj.get("mixToc").getAsJsonObject()
                            .get("chapters").getAsJsonArray()
                            .size() == 0) {
                        jobj = ApiClient.getInstance(2)
                                .fetchChapters(updateBook);
                    }
                    BookChapters chaps = APPApplication.gsonInstance()
                            .fromJson(jobj, BookChapters.class);
                    // A list no longer than the cache is skipped, so nothing is overwritten for
                    // that book.
                    if (chaps.getMixToc().getChapters().size() <= BookCache
                            .getInstance().getTotalCount(updateBook)) {
                        Logger.logError("bigreader------", "chplist update but chpcontent not");
                        continue;
                    }

                    Logger.logError("bigreader------", "3");

                    jobj = ApiClient.getInstance(1).getBookDetailSync(updateBook);
                    if (jobj == null || jobj.isJsonNull())
                        jobj = ApiClient.getInstance(2).getBookDetailSync(updateBook);
                    Logger.logError("bigreader------", "4");
                    BookDetailInfo b = APPApplication.gsonInstance().fromJson(
                            jobj, BookDetailInfo.class);
                    // Stores the inverse of the detail's serial flag.
                    BookCache.getInstance().saveBookFlag(updateBook,
                            !b.isIsSerial());
                    // The old chapter file is deleted before the new list is saved, and the
                    // position is set to the new chapter count.
                    BookCache.getInstance().deleteChapterFile(updateBook);
                    BookCache.getInstance().saveChapters(updateBook, chaps);
                    BookCache.getInstance().saveBookPosition(updateBook,
                            chaps.getMixToc().getChapters().size());
                    BookCache.getInstance().saveUpdateTime(updateBook,System.currentTimeMillis());
                    BookCache.getInstance()
                            .saveBookField(updateBook, b.getLastChapter());
                    updatedId.add(updateBook);
                }
                } catch (Exception e) {
                    Logger.logWarning("bigreader------", Log.getStackTraceString(e));
                }
            }
            // The event is posted only when at least one book was saved.
            if (updatedId.size() > 0) {
                RxBus.getDefault().post(new UpdateEvent(updatedId));
            }
        }catch (Exception e) {
            Logger.logWarning("bigreader------", Log.getStackTraceString(e));
        }

    }

}
