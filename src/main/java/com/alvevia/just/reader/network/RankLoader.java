/*
 * Fetches one ranking by id on a worker thread and stores the parsed books in a shared SparseArray
 * under the given gender index. Host 1 is tried first. Host 2 is used when host 1 returns null,
 * has a null ranking, or throws. The array is locked during the write so that several loaders can
 * fill the same one.
 */
package com.alvevia.just.reader.network;

import android.util.Log;
import android.util.SparseArray;

import com.google.gson.JsonObject;
import com.alvevia.just.reader.APPApplication;
import com.alvevia.just.reader.bean.RGenderRanks;
import com.alvevia.just.reader.bean.RankBooks;
import com.alvevia.just.reader.utils.Logger;

//获取排行榜数据
public class RankLoader implements Runnable{

    String rankId;
    int gender;
    String key;
    SparseArray<RGenderRanks> rankResults;

    public RankLoader(String rankId, int gender, String key, SparseArray<RGenderRanks> rankResults){
        this.rankId = rankId;
        this.gender = gender;
        this.key = key;
        this.rankResults = rankResults;
    }

    @Override
    public void run() {
        RankBooks books = null;
        try {
            JsonObject object = ApiClient.getInstance(1).getRankingSync(rankId);
            // If the host 2 request in this branch throws, the catch below asks host 2 a second
            // time.
            if (object == null || object.get("ranking").isJsonNull()){
                object = ApiClient.getInstance(2).getRankingSync(rankId);
                books = APPApplication.gsonInstance().fromJson(object, RankBooks.class);
            }else{
                books = APPApplication.gsonInstance().fromJson(object, RankBooks.class);
            }
        }catch (Exception e){
            Logger.logWarning("bigreader------", Log.getStackTraceString(e));
            try {
                JsonObject object = ApiClient.getInstance(2).getRankingSync(rankId);
                books = APPApplication.gsonInstance().fromJson(object, RankBooks.class);
            } catch (Exception e1) {
                Logger.logWarning("bigreader------", Log.getStackTraceString(e1));
                // Returning here leaves this gender's slot unset, so not every loader adds an
                // entry.
                return;
            }
        }
        try {
            // Locking the array only excludes other code that locks the same object; SparseArray
            // has no locking of its own.
            synchronized (rankResults){
                Log.e("arraylist", "size"+rankResults.size());
                RGenderRanks rGenderRanks = new RGenderRanks(key, books);
                rGenderRanks.setId(rankId);
                // put replaces any earlier entry for the same gender, so the last loader to finish
                // wins.
                rankResults.put(gender, rGenderRanks);
            }
        } catch (Exception e) {
            Logger.logWarning("bigreader------", Log.getStackTraceString(e));
        }
    }
}
