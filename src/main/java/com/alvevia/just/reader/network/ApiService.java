/*
 * Declares the Retrofit HTTP endpoints the app calls: rankings, book search and details, tables of
 * contents, chapter text, and several reporting calls that send device identifiers. Several paths
 * appear twice, once returning an RxJava Observable and once returning a Call that can be run
 * blocking with execute or queued. Most GET methods carry a request header allowing cached
 * responses for an hour. The host a call reaches comes from the base URL of the Retrofit client
 * that creates this interface.
 */
package com.alvevia.just.reader.network;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiService {

    /**
     * max-age=3600 is 3600 seconds, one hour. The header goes on the request, so any effect on
     * caching depends on the OkHttp cache and interceptors of the client.
     */
    @GET("v3/ranking/gender")
    @Headers({"Cache-Control: public, max-age=3600"})
    Observable<JsonObject> getGenderRankings();

    /**
     * By default Retrofit percent-encodes the rankId before putting it into the path.
     */
    @GET("ranking/{rankId}")
    @Headers({"Cache-Control: public, max-age=3600"})
    Observable<JsonObject> getRankingObservable(@Path("rankId") String rankId);

    /**
     * Sends the same request as getRankingObservable but returns a Call for blocking or queued
     * use.
     */
    @Headers({"Cache-Control: public, max-age=3600"})
    @GET("ranking/{rankId}")
    Call<JsonObject> getRanking(@Path("rankId") String rankId);

    /**
     * Retrofit sends start and limit exactly as passed and adds no defaults.
     */
    @GET("book/by-tags")
    @Headers({"Cache-Control: public, max-age=3600"})
    Observable<JsonObject> getBooksByTags(@Query("tags") String tags, @Query("start") int start, @Query("limit") int limit);

    @GET("book/accurate-search")
    @Headers({"Cache-Control: public, max-age=3600"})
    Observable<JsonObject> searchByAuthor(@Query("author") String author, @Query("start") int start, @Query("limit") int limit);

    @GET("book/search-hotwords")
    @Headers({"Cache-Control: public, max-age=3600"})
    Observable<JsonObject> getHotWords();

    @GET("book/fuzzy-search")
    @Headers({"Cache-Control: public, max-age=3600"})
    Observable<JsonObject> fuzzySearch(@Query("query") String query, @Query("start") int start, @Query("limit") int limit);

    /**
     * Unlike the other searches, this request carries no Cache-Control header.
     */
    @GET("book/auto-complete")
    Observable<JsonObject> autoComplete(@Query("query") String query);

    @GET("book/{bookId}")
    @Headers({"Cache-Control: public, max-age=3600"})
    Observable<JsonObject> getBookDetailObservable(@Path("bookId") String bookId);

    @GET("book/{bookId}/recommend")
    @Headers({"Cache-Control: public, max-age=3600"})
    Observable<JsonObject> getRecommendBooks(@Path("bookId") String bookId);

    @GET("book/{bookId}")
    @Headers({"Cache-Control: public, max-age=3600"})
    Call<JsonObject> getBookDetail(@Path("bookId") String bookId);



    @GET("mix-atoc/{bookId}")
    @Headers({"Cache-Control: public, max-age=3600"})
    Observable<JsonObject> getMixTocObservable(@Path("bookId") String bookId, @Query("view") String view);

    @GET("mix-atoc/{bookId}")
    @Headers({"Cache-Control: public, max-age=3600"})
    Call<JsonObject> getMixToc(@Path("bookId") String bookId, @Query("view") String view);



    @GET("chapter/{link}")
    @Headers({"Cache-Control: public, max-age=3600"})
    Observable<JsonObject> getChapterObservable(@Path("link") String link);

    @GET("chapter/{link}")
    @Headers({"Cache-Control: public, max-age=3600"})
    Call<JsonObject> getChapter(@Path("link") String link);



    /**
     * Returns a JSON array rather than an object.
     */
    @GET("book")
    @Headers({"Cache-Control: public, max-age=3600"})
    Call<JsonArray> getBooks(@Query("view") String view, @Query("id") String id);



    /**
     * Here the link is a query parameter, not a path segment. ChapterDownloader replaces each &
     * with @ in the link before making its content request through ApiClient.
     */
    @GET("chapter/content")
    @Headers({"Cache-Control: public, max-age=3600"})
    Observable<JsonObject> getChapterContentObservable(@Query("link") String link, @Query("bookId") String bookId);

    @GET("chapter/content")
    @Headers({"Cache-Control: public, max-age=3600"})
    Call<JsonObject> getChapterContent(@Query("link") String link, @Query("bookId") String bookId);






    /**
     * Sends nine query parameters, including device and app identifiers, a task id and a long date
     * value. The reply comes back unparsed as a JsonObject.
     */
    @GET("reader/checkADTask")
    Observable<JsonObject> checkADTask(
            @Query("imei") String imei,
            @Query("versionCode") String versionCode,
            @Query("channelId") String channelId,
            @Query("fromId") String fromId,
            @Query("packageName") String packageName,
            @Query("taskId") long taskId,
            @Query("date") long date,
            @Query("params") String params,
            @Query("patchVersion") String patchVersion
    );

    /**
     * Takes the same fourteen query parameters as checkIntegral. A null argument drops that
     * parameter from the URL.
     */
    @GET("reader/popUpStrategy")
    Observable<JsonObject> getPopUpStrategy(
            @Query("imei") String imei,
            @Query("versionCode") String versionCode,
            @Query("channelId") String channelId,
            @Query("fromId") String fromId,
            @Query("packageName") String packageName,
            @Query("network") String network,
            @Query("imsi") String imsi,
            @Query("carrierId") String carrierId,
            @Query("macAddress") String macAddress,
            @Query("brand") String brand,
            @Query("model") String model,
            @Query("asdk") String asdk,
            @Query("uuid") String uuid,
            @Query("patchVersion") String patchVersion
    );

    @GET("integral/check")
    Observable<JsonObject> checkIntegral(
            @Query("imei") String imei,
            @Query("versionCode") String versionCode,
            @Query("channelId") String channelId,
            @Query("fromId") String fromId,
            @Query("packageName") String packageName,
            @Query("network") String network,
            @Query("imsi") String imsi,
            @Query("carrierId") String carrierId,
            @Query("macAddress") String macAddress,
            @Query("brand") String brand,
            @Query("model") String model,
            @Query("asdk") String asdk,
            @Query("uuid") String uuid,
            @Query("patchVersion") String patchVersion
            );

    /**
     * These annotations only add headers and do not compress anything, so the caller must pass a
     * body that is already gzip-compressed.
     */
    @Headers({"Content-Encoding: gzip", "Content-Type: application/gzip"})
    @POST("integral/uploadLog")
    Call<ResponseBody> uploadLog(@Body RequestBody file);
}
