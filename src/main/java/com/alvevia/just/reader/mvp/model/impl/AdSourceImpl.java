/*
 * Loads three pieces of ad setup from ApiClient instance 1, with no fallback instance, and
 * publishes them through static fields of AdManager plus persistent stores. loadAdConfig fills
 * adConfig and BookCache. loadAdParams fills adTask, adIndex and popupProbability and mirrors the
 * task in AppPreferences. loadAdStatus sets enabled, adShowing, freeChapters and adInterval, then
 * preloads ad images whose success refills AdManager.adList. Parsing and state writes run on io
 * threads, while callbacks and preloads start on the main thread; failures are only logged and
 * Callback2.onError is never called.
 */
package com.alvevia.just.reader.mvp.model.impl;

import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.JsonObject;
import com.alvevia.just.reader.APPApplication;
import com.alvevia.just.reader.ad.AdManager;
import com.alvevia.just.reader.bean.AdConfigBean;
import com.alvevia.just.reader.bean.AdStaB;
import com.alvevia.just.reader.bean.AdTaskObject;
import com.alvevia.just.reader.mvp.callback.Callback2;
import com.alvevia.just.reader.mvp.source.AdSource;
import com.alvevia.just.reader.network.ApiClient;
import com.alvevia.just.reader.reading.shelf.BookCache;
import com.alvevia.just.reader.utils.AppPreferences;
import com.alvevia.just.reader.utils.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class AdSourceImpl implements AdSource {

    @Override
    public Disposable loadAdConfig(final Callback2 callback) {
        // The callback is optional here: a null one is skipped, and the stream still stores the
        // config.
        return ApiClient.getInstance(1).getAdConfig().subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new Function<JsonObject, Object>() {
                    @Override
                    public Object apply(@NonNull JsonObject result) throws Exception {
                        Logger.logWarning("bigreader------", "adconfig:" + result.toString());
                        AdConfigBean adConfigBean = APPApplication.gsonInstance().fromJson(result, AdConfigBean.class);
                        // The static field is set before saving, so readers of AdManager.adConfig
                        // see the new value even if saveAdConfig then throws and the callback is
                        // skipped.
                        AdManager.adConfig = adConfigBean;
                        BookCache.getInstance().saveAdConfig(adConfigBean);
                        // RxJava 2 rejects null items, so a new empty Object is emitted; it
                        // carries no data, and callers read AdManager.adConfig for the result.
                        return new Object();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull Object searchSuggestInfo) throws Exception {
                        if (callback != null) {
                            callback.onSuccess(searchSuggestInfo);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        // Errors end here in a log line; the callback is not told, so a caller
                        // waiting on it gets no response.
                        Logger.logWarning("bigreader------", Log.getStackTraceString(throwable));
                    }
                });
    }

    @Override
    public Disposable loadAdParams(final Callback2 callback) {
        return ApiClient.getInstance(1).getAdParams().subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new Function<JsonObject, Boolean>() {
                    @Override
                    public Boolean apply(@NonNull JsonObject result) throws Exception {
                        Logger.logWarning("bigreader------", "getAdParams :" + result.toString());
                        AdTaskObject adTaskObject = APPApplication.gsonInstance().fromJson(result, AdTaskObject.class);
                        if (adTaskObject != null) {
                            // A response whose result block is null throws here and ends in the
                            // error log below, leaving the previous adTask in place.
                            AdManager.adTask = adTaskObject.getResult().getAdTask();
                            // adIndex restarts at 0 on every parsed response, whether or not a
                            // task is present.
                            AdManager.adIndex = 0;
                            if (AdManager.adTask != null) {
                                AdManager.popupProbability = adTaskObject.getResult().getAdTask().getConstraintRate();
                                // Preferences are cleared and then written with the task just
                                // stored in AdManager.adTask.
                                AppPreferences.getInstance(APPApplication.getContext()).clearAdTask();
                                AppPreferences.getInstance(APPApplication.getContext()).saveAdTask(AdManager.adTask);
                            } else {
                                Logger.logError("bigreader------", "暂无广告返回");
                                // With no task, the stored copy is cleared too, while
                                // popupProbability keeps its previous value.
                                AppPreferences.getInstance(APPApplication.getContext()).clearAdTask();
                            }
                        }
                        // The emitted value is always true once parsing finishes; a failure never
                        // reaches the callback as false.
                        return true;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(@NonNull Boolean result) throws Exception {
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        Logger.logWarning("bigreader------", Log.getStackTraceString(throwable));
                    }
                });
    }

    @Override
    public Disposable loadAdStatus(final Callback2 callback) {
        // Unlike the other two loaders, this one never calls callback, so any value passed in,
        // including null, is ignored.
        return ApiClient.getInstance(1).getAdStatus().subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new Function<JsonObject, List<AdStaB.IntegralsBean.AdlistBean>>() {
                    @Override
                    public List<AdStaB.IntegralsBean.AdlistBean> apply(JsonObject result) throws Exception {
                        Logger.logWarning("bigreader------", "adSte : " + result.toString());
                        AdStaB adStaB = APPApplication.gsonInstance().fromJson(result, AdStaB.class);
                        if (adStaB != null) {
                            if (adStaB.getIntegrals() != null) {
                                //开关
                                AdManager.enabled = adStaB.getIntegrals().isSwitchs();
                                //如果存在广告包，开启广告状态
                                if (adStaB.getIntegrals().getadList() != null && adStaB.getIntegrals().getadList().size() != 0) {
                                    AdManager.adShowing = true;
                                    // The old list is emptied only when a non-empty list arrives;
                                    // it is then refilled one ad at a time by the Glide listeners
                                    // below, so it can stay shorter than the server list.
                                    AdManager.adList.clear();
                                } else {
                                    // With an empty or null list, adList keeps whatever entries it
                                    // held before.
                                    AdManager.adShowing = false;
                                }
                                //配置广告策略
                                AdManager.freeChapters = adStaB.getIntegrals().getFree();
                                AdManager.adInterval = adStaB.getIntegrals().getIntervals();
                                // With a null list, the preload step receives an empty list.
                                return adStaB.getIntegrals().getadList() == null ? new ArrayList<AdStaB.IntegralsBean.AdlistBean>() : adStaB.getIntegrals().getadList();
                            } else {
                                // With no integrals block, ads are off and hidden. freeChapters
                                // and pageCount keep their old values.
                                AdManager.enabled = false;
                                AdManager.adShowing = false;
                            }
                        } else {
                            Logger.logError("bigreader------", "adSte meiyou ste back");
                            AdManager.adShowing = false;
                            AdManager.enabled = false;
                        }
                        // Reached only on the disabled paths. The preload step receives an
                        // empty list.
                        return new ArrayList<AdStaB.IntegralsBean.AdlistBean>();
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<AdStaB.IntegralsBean.AdlistBean>>() {
                    @Override
                    public void accept(List<AdStaB.IntegralsBean.AdlistBean> adlistBeen) throws Exception {
                        // Runs on the main thread with the list from the map step; an empty list
                        // preloads nothing and leaves adList unchanged.
                        Logger.logError("bigreader------", "Glide preload " + adlistBeen.size());
                        for (final AdStaB.IntegralsBean.AdlistBean aadlist : adlistBeen) {
                            // DiskCacheStrategy.SOURCE keeps the downloaded image data on disk, so
                            // a later load of the same URL can be served from the disk cache.
                            Glide.with(APPApplication.getContext())
                                    .load(aadlist.getimgUrl())
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .listener(new RequestListener<String, GlideDrawable>() {
                                        @Override
                                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                            Logger.logError("bigreader------", "Glide preload reradey " + aadlist.getAdType());
                                            // An ad enters adList only after its image is ready,
                                            // in the order downloads finish rather than server
                                            // order. Example: ads A then B, with B finishing
                                            // first, give [B, A].
                                            AdManager.adList.add(aadlist);
                                            // Returning false lets Glide finish its normal
                                            // handling of the loaded resource.
                                            return false;
                                        }

                                        @Override
                                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                            //下载异常
                                            Logger.logWarning("bigreader------", "Glide preload exception ");
                                            // A failed image leaves its ad out of adList, and no
                                            // retry is made.
                                            return false;
                                        }
                                    }).preload();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Request and parse errors are only logged, and no preload happens then.
                        Logger.logWarning("bigreader------", Log.getStackTraceString(throwable));
                    }
                });
    }
}
