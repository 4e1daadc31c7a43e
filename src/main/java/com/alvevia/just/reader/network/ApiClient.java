/*
 * Builds one Retrofit service per base URL over an OkHttp client with a 10 MB disk cache. It wraps
 * the ApiService calls either as lazy Observables or as blocking calls that return the parsed
 * body. Instances live in a static map keyed by base URL and are filled on first use under the
 * class lock, so host types that resolve to the same URL share one client and one cache. The ad
 * methods fill device fields from the DeviceHelper singleton, and reportData gzips a payload in
 * memory and posts it with a callback.
 */
package com.alvevia.just.reader.network;

import android.content.Context;
import android.os.Build;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.alvevia.just.reader.APPApplication;
import com.alvevia.just.reader.utils.DeviceHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import io.reactivex.Observable;
import okhttp3.Cache;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 网络请求入口：每个主机（见 ApiHost）一个实例，方法与 ApiService 的接口一一对应。
 * 返回 Observable 的方法异步执行；其余方法同步执行，出错时抛出 IOException，服务器返回错误时得到 null。
 */
public class ApiClient {

    /** 统计上报的结果 */
    public interface ReportCallback {
        void onSuccess();

        void onFailure2();
    }

    /**
     * Keyed by the resolved base URL, not by host type; entries are never removed, so each client
     * lasts as long as the process.
     */
    private static final Map<String, ApiClient> instances = new HashMap<>();

    private ApiService service;

    private ApiClient(String baseUrl) {
        // The cache folder sits under the application's cache directory, so the application must
        // exist before the first getInstance.
        Context context = APPApplication.getContext();
        OkHttpClient client = new OkHttpClient.Builder()
                // 请求声明的 Cache-Control（见 ApiService 的 @Headers）由这个缓存执行
                .cache(new Cache(new File(context.getCacheDir(), "HttpCache"), 10 * 1024 * 1024))
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();
        // Responses are parsed with the app's shared Gson. The RxJava2 adapter makes each
        // Observable-returning method send its request only on subscription, on the subscribing
        // thread.
        service = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(APPApplication.gsonInstance()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ApiService.class);
    }

    /**
     * @param hostType 1 主接口，2 备用接口，3 章节正文
     */
    public static synchronized ApiClient getInstance(@HostType.HostTypeChecker int hostType) {
        // The class lock makes lookup and insert one step, so two threads asking for the same URL
        // cannot build two clients.
        String baseUrl = ApiHost.getBaseUrl(hostType);
        ApiClient client = instances.get(baseUrl);
        if (client == null) {
            client = new ApiClient(baseUrl);
            instances.put(baseUrl, client);
        }
        return client;
    }

    private static <T> T execute(Call<T> call) throws IOException {
        // Blocks the calling thread until the reply arrives, so callers must keep it off Android's
        // main thread.
        return call.execute().body();
    }

    // ---------------- 排行榜 ----------------

    /** 男女频排行榜目录 */
    public Observable<JsonObject> getGenderRankings() {
        return service.getGenderRankings();
    }

    /** 一个排行榜的书（同步） */
    public JsonObject getRankingSync(String rankId) throws IOException {
        return execute(service.getRanking(rankId));
    }

    /** 一个排行榜的书 */
    public Observable<JsonObject> getRanking(String rankId) {
        return service.getRankingObservable(rankId);
    }

    // ---------------- 书籍与搜索 ----------------

    /** 按标签分页查书 */
    public Observable<JsonObject> getBooksByTags(String tags, int start, int limit) {
        return service.getBooksByTags(tags, start, limit);
    }

    /** 按作者查书 */
    public Observable<JsonObject> searchByAuthor(String author, int start, int limit) {
        return service.searchByAuthor(author, start, limit);
    }

    /** 搜索热词 */
    public Observable<JsonObject> getHotWords() {
        return service.getHotWords();
    }

    /** 模糊搜索（书名或作者） */
    public Observable<JsonObject> fuzzySearch(String query, int start, int limit) {
        return service.fuzzySearch(query, start, limit);
    }

    /** 搜索自动补全 */
    public Observable<JsonObject> getKeywords(String query) {
        return service.autoComplete(query);
    }

    /** 书籍详情 */
    public Observable<JsonObject> getBookDetail(String bookId) {
        return service.getBookDetailObservable(bookId);
    }

    /** 书籍详情（同步） */
    public JsonObject getBookDetailSync(String bookId) throws IOException {
        return execute(service.getBookDetail(bookId));
    }

    /** 同类推荐 */
    public Observable<JsonObject> getRecommendBooks(String bookId) {
        return service.getRecommendBooks(bookId);
    }

    /** 书籍更新：ids 为逗号分隔的书籍 id（同步） */
    public JsonArray fetchUpdated(String ids) throws IOException {
        // Sends the fixed value "updated" with the ids; e.g. "a,b,c" asks about three books in one
        // request.
        return execute(service.getBooks("updated", ids));
    }

    // ---------------- 章节 ----------------

    /** 章节目录 */
    public Observable<JsonObject> getBookChapters(String bookId) {
        return service.getMixTocObservable(bookId, "chapters");
    }

    /** 章节目录（同步） */
    public JsonObject fetchChapters(String bookId) throws IOException {
        return execute(service.getMixToc(bookId, "chapters"));
    }

    /** 章节正文，link 中的 & 已换成 @ */
    public Observable<JsonObject> getChapterContentByBook(String bookId, String link) {
        // The service takes the link first and the book id second, the reverse of this method's
        // order.
        return service.getChapterContentObservable(link, bookId);
    }

    /** 章节正文，link 中的 & 已换成 @（同步） */
    public JsonObject getChapterContentSync(String bookId, String link) throws IOException {
        return execute(service.getChapterContent(link, bookId));
    }

    /** 按原链接取章节正文 */
    public Observable<JsonObject> getChapterContent(String link) {
        return service.getChapterObservable(link);
    }

    /** 按原链接取章节正文（同步） */
    public JsonObject getChapterSync(String link) throws IOException {
        return execute(service.getChapter(link));
    }

    // ---------------- 广告与统计 ----------------

    /** 广告状态 */
    public Observable<JsonObject> getAdStatus() {
        DeviceHelper device = DeviceHelper.getInstance(APPApplication.getContext());
        // Fields the app does not send are passed as null; the device id and the brand each fill
        // two argument positions.
        return service.checkIntegral(device.getDeviceId(), String.valueOf(device.getVersionCode()), device.getBrand(),
                null, APPApplication.getContext().getPackageName(), null, null, null, null,
                device.getBrand(), Build.MODEL, String.valueOf(Build.VERSION.SDK_INT), device.getDeviceId(), null);
    }

    /** 广告任务 */
    public Observable<JsonObject> getAdParams() {
        DeviceHelper device = DeviceHelper.getInstance(APPApplication.getContext());
        // The 0 and the current time in milliseconds fill the two slots after the package name.
        return service.checkADTask(device.getDeviceId(), String.valueOf(device.getVersionCode()), device.getBrand(),
                null, APPApplication.getContext().getPackageName(), 0, System.currentTimeMillis(), null, null);
    }

    /** 广告配置 */
    public Observable<JsonObject> getAdConfig() {
        DeviceHelper device = DeviceHelper.getInstance(APPApplication.getContext());
        return service.getPopUpStrategy(device.getDeviceId(), String.valueOf(device.getVersionCode()), device.getBrand(),
                null, APPApplication.getContext().getPackageName(), null, null, null, null,
                device.getBrand(), Build.MODEL, String.valueOf(Build.VERSION.SDK_INT), device.getDeviceId(), null);
    }

    /**
     * 上报统计：json 压缩成 gzip 后异步上传
     */
    public void reportData(byte[] json, final ReportCallback callback) {
        byte[] body;
        try {
            // The GZIP stream must be closed before toByteArray so its trailer is written; reading
            // earlier would give a cut-off archive.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            gzip.write(json);
            gzip.close();
            body = out.toByteArray();
        } catch (IOException e) {
            // A compression failure is reported at once on the caller's thread, and no request is
            // sent; callback must not be null.
            callback.onFailure2();
            return;
        }
        // enqueue uploads on OkHttp's threads; on Android, Retrofit delivers both callbacks on the
        // main thread.
        service.uploadLog(RequestBody.create(MediaType.parse("application/gzip"), body)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                // A non-2xx reply is reported the same way as a network error.
                if (response.isSuccessful()) {
                    callback.onSuccess();
                } else {
                    callback.onFailure2();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callback.onFailure2();
            }
        });
    }
}
