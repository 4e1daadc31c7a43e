/*
 * Builds one interleaved list of gender rankings with their contents loaded. It fetches the
 * ranking index, which holds male and female arrays, and falls back to the client from
 * ApiClient.getInstance(2) when the first request fails or either array is empty or unreadable. On
 * an io thread, the map step merges the two arrays into alternating entries titled "男·" and "女·".
 * It then starts one RankLoader per entry on ThreadPoolManager, each with its index and a shared
 * SparseArray, and polls until that map holds k entries. The filled entries are copied out in
 * index order and delivered on the main thread.
 */
package com.alvevia.just.reader.mvp.model.impl;

import android.util.Log;
import android.util.SparseArray;

import com.google.gson.JsonObject;
import com.alvevia.just.reader.APPApplication;
import com.alvevia.just.reader.bean.GenderRanks;
import com.alvevia.just.reader.bean.RGenderRanks;
import com.alvevia.just.reader.mvp.callback.Callback2;
import com.alvevia.just.reader.mvp.source.ShelfSource;
import com.alvevia.just.reader.network.ApiClient;
import com.alvevia.just.reader.network.RankLoader;
import com.alvevia.just.reader.network.ThreadPoolManager;
import com.alvevia.just.reader.utils.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class GenderRankModelImpl implements ShelfSource<List<RGenderRanks>> {

    @Override
    public Disposable loadShelf(final Callback2<List<RGenderRanks>> callback) {
        // Control stays on an io thread through the whole map step, including the blocking wait
        // below. The callback therefore fires only after loading ends or gives up.
        return ApiClient.getInstance(1).getGenderRankings().subscribeOn(Schedulers.io())
                .onErrorResumeNext(new Function<Throwable, ObservableSource<? extends JsonObject>>() {
                    @Override
                    public ObservableSource<? extends JsonObject> apply(@NonNull Throwable throwable) throws Exception {
                        return ApiClient.getInstance(2).getGenderRankings();
                    }
                }).observeOn(Schedulers.io()).flatMap(new Function<JsonObject, ObservableSource<JsonObject>>() {
                    @Override
                    public ObservableSource<JsonObject> apply(@NonNull JsonObject jsonElements) throws Exception {
                        try {
                            // Both arrays must be non-empty. A missing key or a non-array throws
                            // and is caught, so either case retries through the second client,
                            // whose answer is not checked again.
                            if (jsonElements.get("male").getAsJsonArray().size() > 0 && jsonElements.get("female").getAsJsonArray().size() > 0) {
                                GenderRanks genderRanks = APPApplication.gsonInstance().fromJson(jsonElements, GenderRanks.class);
                                return Observable.just(jsonElements);
                            }
                        } catch (Exception e) {
                            Logger.logWarning("bigreader------", Log.getStackTraceString(e));
                        }
                        return ApiClient.getInstance(2).getGenderRankings();
                    }
                }).observeOn(Schedulers.io()).map(new Function<JsonObject, List<RGenderRanks>>() {
                    @Override
                    public List<RGenderRanks> apply(@NonNull JsonObject jsonElements) throws Exception {
                        List<RGenderRanks> rGenderRanksList = new ArrayList<>();
                        GenderRanks genderRanks = APPApplication.gsonInstance().fromJson(jsonElements, GenderRanks.class);
                        // These getters are used without null checks. A list that Gson left null
                        // would throw here and reach the error consumer.
                        int length_male = genderRanks.getMale().size();
                        int length_female = genderRanks.getFemale().size();
                        // i walks the male list, j walks the female list, and k counts the entries
                        // added so far. The parity of k picks the side for the next entry: even
                        // for male, odd for female.
                        int i = 0;
                        int j = 0;
                        int k = 0;
                        while (true) {
                            if (i < length_male || j < length_female) {
                                RGenderRanks rankInfo = new RGenderRanks("", null);
                                // Example with males A, B, C and one female X: k=0 adds 男·A, k=1
                                // adds 女·X, k=2 adds 男·B. At k=3 the female side is used up, so
                                // the branch below appends 男·C, giving four entries and k=4.
                                int temp = k % 2;
                                if (temp == 0 && i < length_male) {
                                    GenderRanks.MaleBean bean = genderRanks.getMale().get(i);
                                    //跳过该分类
                                    if ("和阅读榜".equals(bean.getTitle())) {
                                        // The skip advances i but not k, so the next pass still
                                        // takes a male entry and the alternation is kept.
                                        i++;
                                        continue;
                                    }
                                    rankInfo.setTitle("男·" + genderRanks.getMale().get(i).getTitle());
                                    rankInfo.setId(bean.get_id());
                                    i++;
                                    k++;
                                    rGenderRanksList.add(rankInfo);
                                } else if (temp == 0 || j >= length_female) {
                                    //一方已取完，追加另一方剩余的榜单
                                    if (i == length_male) {
                                        // Reached when k is even and the male list is used up. All
                                        // remaining female entries are appended in order and the
                                        // merge ends.
                                        for (; j < length_female; j++) {
                                            GenderRanks.FemaleBean bean = genderRanks.getFemale().get(j);
                                            rankInfo = new RGenderRanks("", null);
                                            rankInfo.setTitle("女·" + genderRanks.getFemale().get(j).getTitle());
                                            rankInfo.setId(bean.get_id());
                                            k++;
                                            rGenderRanksList.add(rankInfo);
                                        }
                                        break;
                                    } else if (j == length_female) {
                                        // Reached when k is odd and the female list is used up.
                                        // The outer condition guarantees that males remain here,
                                        // and the same title is skipped again while they are
                                        // appended.
                                        for (; i < length_male; i++) {
                                            GenderRanks.MaleBean bean = genderRanks.getMale().get(i);
                                            //跳过该分类
                                            if ("和阅读榜".equals(bean.getTitle())) {
                                                continue;
                                            }
                                            rankInfo = new RGenderRanks("", null);
                                            rankInfo.setTitle("男·" + genderRanks.getMale().get(i).getTitle());
                                            rankInfo.setId(bean.get_id());
                                            k++;
                                            rGenderRanksList.add(rankInfo);
                                        }
                                        break;
                                    }
                                } else {
                                    // k is odd and a female entry remains, so one female entry is
                                    // taken.
                                    GenderRanks.FemaleBean bean = genderRanks.getFemale().get(j);
                                    rankInfo.setTitle("女·" + genderRanks.getFemale().get(j).getTitle());
                                    rankInfo.setId(bean.get_id());
                                    j++;
                                    k++;
                                    rGenderRanksList.add(rankInfo);
                                }
                            } else {
                                // Both lists are used up. With two empty lists this ends at once
                                // with k=0, no loaders start, and an empty list is delivered.
                                break;
                            }
                        }
                        // At this point k equals rGenderRanksList.size(). Each load makes its own
                        // map sized k and shares it with the RankLoader tasks it starts.
                        final SparseArray<RGenderRanks> rankCache = new SparseArray<>(k);
                        for (int l = 0; l < k; l++) {
                            // Each loader gets the position l as its key. The copy step below
                            // reads those keys back to restore the merged order.
                            ThreadPoolManager.execute(new RankLoader(rGenderRanksList.get(l).getId(), l, rGenderRanksList.get(l).getTitle(), rankCache));
                        }
                        //等待各榜单加载完成，最多约30秒
                        int index = 0;
                        // Polls every 30 ms. An interrupt restores the thread's interrupt flag and
                        // ends the wait.
                        while (rankCache.size() != k) {
                            // 1000 polls of 30 ms give the roughly 30 second ceiling. Sleep
                            // overhead makes the real wait slightly longer.
                            if (index >= 1000) {
                                break;
                            }
                            index++;
                            try {
                                Thread.sleep(30);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                Thread.currentThread().interrupt();
                                break;
                            }
                        }
                        List<RGenderRanks> rGenderRanksList1 = new ArrayList<>();
                        // If the wait timed out or was interrupted before every index arrived,
                        // nothing is copied and onSuccess receives an empty list rather than a
                        // partial one.
                        if (rankCache.size() == k) {
                            for (int l = 0; l < k; l++) {
                                if (rankCache.get(l) != null) {
                                    // New objects are built from the cached title, data and id, so
                                    // the list handed to the callback is separate from the shared
                                    // map.
                                    RGenderRanks rGenderRanks = new RGenderRanks(rankCache.get(l).getTitle(), rankCache.get(l).getmDatas());
                                    rGenderRanks.setId(rankCache.get(l).getId());
                                    rGenderRanksList1.add(rGenderRanks);
                                }
                            }
                        }
                        return rGenderRanksList1;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<RGenderRanks>>() {
                    @Override
                    public void accept(@NonNull List<RGenderRanks> rGenderRanksList) throws Exception {
                        callback.onSuccess(rGenderRanksList);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        // This model also logs the error before passing it on as text.
                        Logger.logWarning("bigreader------", Log.getStackTraceString(throwable));
                        callback.onError(Log.getStackTraceString(throwable));
                    }
                });
    }
}
