/*
 * Asks the update server which plugin versions to install and turns its JSON reply into
 * PluginUpdateInfo objects. One shared client, built on first use, decides in its constructor
 * whether okhttp3 can be loaded. If it can, getAllPluginUpdateInfo builds the query with HttpUrl
 * and enqueues an asynchronous call. Otherwise it fills a parameter map and hands it, with a
 * response mapper, to the inherited GET. Both paths read the reply as a JSON array and hand either
 * the parsed array to the success callback or the exception to the error callback. Parsing
 * recurses through each entry's depends list.
 */
package com.sohu.android.plugin.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.sohu.android.plugin.STeamerConfiguration;
import com.sohu.android.plugin.content.PluginDeployInfo;
import com.sohu.android.plugin.helper.PluginPrefs;
import com.sohu.android.plugin.internal.SHPluginMananger;
import com.sohu.android.plugin.utils.DeviceUUIDUtils;
import com.sohu.android.plugin.utils.MD5Utils;
import com.sohu.android.plugin.utils.NetWorkUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * helper class to send http request.
 */
public class PluginHttpClient extends BaseHttpClient {

    /**
     * Created by the first defaultClient call and shared by every later caller.
     */
    private static PluginHttpClient instance;

    /**
     * Held as Object and cast only after okhttp3 has been found; null selects the
     * HttpURLConnection path in getAllPluginUpdateInfo.
     */
    private Object okHttpClient; //okhttp3 OkHttpClient.class

    private PluginHttpClient() {
        try {
            // Probes for okhttp3 by name; a ClassNotFoundException leaves the client null instead
            // of failing construction.
            Class.forName("okhttp3.OkHttpClient");

            STeamerConfiguration.OkHttpClientFactory factory = STeamerConfiguration.getInstance().getOkHttpClientFactory();
            // A factory set on STeamerConfiguration supplies the client; without one, a client
            // with 60 second read and connect timeouts is built.
            okHttpClient = factory == null ? new OkHttpClient.Builder().readTimeout(60, TimeUnit.SECONDS).connectTimeout(60, TimeUnit.SECONDS).build()
                    : factory.getOkHttpClient();

        } catch (ClassNotFoundException e) {
            // okhttp3 not available, fall back to HttpURLConnection
            okHttpClient = null;
        }
    }

    /**
     * Double-checked creation: the lock is taken only while no instance exists yet.
     */
    public static PluginHttpClient defaultClient() {
        if (instance == null) {
            synchronized (PluginHttpClient.class) {
                if (instance == null) {
                    instance = new PluginHttpClient();
                }
            }
        }
        return instance;
    }

    private static final String DOWNLOAD_URL = "https://api.plugin-update.example/api/client/sdkupgrade.go";

    /**
     * The update check goes to the server named by the system property reader.server when it is
     * set, else to DOWNLOAD_URL.
     */
    private static String downloadUrl() {
        String server = System.getProperty("reader.server");
        // An empty property counts as unset; a value S yields S followed by
        // /api/client/sdkupgrade.go.
        return server == null || server.isEmpty() ? DOWNLOAD_URL : server + "/api/client/sdkupgrade.go";
    }

    public static String productID;

    public static final String AES_KEY = "YOUR_AES_KEY_HEX";

    /**
     * @param context
     * @param pluginsInfo
     * @param sdkVer
     * @param httpSuccessCallBack to receive result
     * @param httpErrorCallBack   to receive exception
     */
    public void getAllPluginUpdateInfo(final Context context, JSONArray pluginsInfo,
            int sdkVer, final HttpSuccessCallBack<PluginUpdateInfo[]> httpSuccessCallBack,
            final HttpErrorCallBack httpErrorCallBack) {
        // The network type code read here is sent to the server as the net parameter.
        int currentNetWorkType = NetWorkUtils
                .getNetWorkType((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        final int networkType = currentNetWorkType;
        final String cpuArch = SHPluginMananger.sharedInstance(context).getCpuArch();
        // Stays null if reading or hashing the device id throws; the request is still sent.
        String gd = null;
        try {
            gd = MD5Utils.md5(DeviceUUIDUtils.getGUDID(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (okHttpClient != null) {
            // okhttp3
            HttpUrl.Builder urlBuilder = HttpUrl.get(downloadUrl())
                    .newBuilder().addQueryParameter("sid", PluginPrefs.getInstance(context).getSteamerId())
                    .addQueryParameter("gd", gd)
                    .addQueryParameter("sdkVer", String.valueOf(sdkVer))
                    .addQueryParameter("pkg", context.getPackageName())
                    .addQueryParameter("net", String.valueOf(networkType))
                    .addQueryParameter("cpuArch", cpuArch)
                    .addQueryParameter("plugins", pluginsInfo.toString())
                    .addQueryParameter("cid", STeamerConfiguration.getInstance().getClientID());

            // hostVer is the host app's versionCode; if the lookup fails, only this parameter is
            // left out.
            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo pInfo = pm.getPackageInfo(context.getPackageName(), 0);
                urlBuilder.addQueryParameter("hostVer", String.valueOf(pInfo.versionCode));
            } catch (Exception e) {
                e.printStackTrace();
            }
            String channel = STeamerConfiguration.getInstance().getChannelID();
            // The channel is sent only when it is non-empty.
            if (!TextUtils.isEmpty(channel)) {
                urlBuilder.addQueryParameter("channel", channel);
            }

            Request request = new Request.Builder().url(urlBuilder.toString()).build();
            Call call = ((OkHttpClient) okHttpClient).newCall(request);
            // enqueue returns at once; both callbacks below run later on an OkHttp worker thread,
            // not on the caller's thread.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (httpErrorCallBack != null) {
                        httpErrorCallBack.onException(call.request().url().url(), e);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read and parsed only when a success callback exists; the HTTP
                    // status is not examined, so any reply body reaches the JSON parser.
                    if (httpSuccessCallBack != null) {
                        try {
                            String resStr = response.body().string();
                            JSONArray dataObject = new JSONArray(resStr);
                            PluginUpdateInfo[] resultInfo = PluginUpdateInfo.getPluginUpdateInfoArray(dataObject);
                            httpSuccessCallBack.onResponse(call.request().url().url(), resultInfo);
                        } catch (JSONException e) {
                            if (httpErrorCallBack != null) {
                                httpErrorCallBack.onException(call.request().url().url(), e);
                            }
                        }
                    }
                }
            });
            // Returning here keeps the HttpURLConnection path below from also sending the request.
            return;
        }

        // Starts from the base class's common parameters, which the okhttp3 path above does not
        // add.
        Map<String, String> params = commonNameValuePairs();
        params.put("sid", PluginPrefs.getInstance(context).getSteamerId());
        params.put("gd", gd);
        params.put("sdkVer", String.valueOf(sdkVer));
        params.put("pkg", context.getPackageName());
        params.put("net", String.valueOf(networkType));
        params.put("cpuArch", cpuArch);

        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pInfo = pm.getPackageInfo(context.getPackageName(), 0);
            params.put("hostVer", String.valueOf(pInfo.versionCode));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String channel = STeamerConfiguration.getInstance().getChannelID();
        if (!TextUtils.isEmpty(channel)) {
            params.put("channel", channel);
        }

        params.put("plugins", pluginsInfo.toString());
        params.put("cid", STeamerConfiguration.getInstance().getClientID());

        GET(downloadUrl(), params, new HttpResponseMapper<PluginUpdateInfo[]>() {
            @Override
            public PluginUpdateInfo[] mapEntity(HttpURLConnection http) throws Exception {
                // getJsonArray reads the connection's reply; its array goes through the same
                // parser as the okhttp3 path.
                return PluginUpdateInfo.getPluginUpdateInfoArray(getJsonArray(http));
            }
        }, httpSuccessCallBack, httpErrorCallBack);
    }

    /**
     * Same request with sdkVer sent as 0.
     */
    public void getAllPluginUpdateInfo(final Context context, JSONArray pluginsInfo, final HttpSuccessCallBack<PluginUpdateInfo[]> httpSuccessCallBack,
            final HttpErrorCallBack httpErrorCallBack) {
        getAllPluginUpdateInfo(context, pluginsInfo, 0, httpSuccessCallBack, httpErrorCallBack);
    }

    /**
     * One plugin's entry in the update reply; depends holds the entries for the plugins it
     * requires, parsed the same way.
     */
    public static class PluginUpdateInfo {
        public String pluginName;
        public int rollback;// 是否回滚插件  默认为0
        public int versionCode;
        public int netType;
        public String versionName;
        public int minSdkVer;
        public String url;
        public String md5;
        public String newPluginFile;
        public String patchMd5;
        public String patchUrl;
        public long fileSize;
        public PluginUpdateInfo[] depends;

        public static PluginUpdateInfo getPluginUpdateInfo(JSONObject info) throws JSONException {
            // The object built is a PluginDeployInfo, so every parsed entry, including those in
            // depends, has that runtime type.
            PluginUpdateInfo updateInfo = new PluginDeployInfo();
            updateInfo.pluginName = info.getString("pluginName");
            updateInfo.rollback = info.optInt("rollback", 0);
            // With a nonzero rollback, only pluginName, rollback and depends are read, and the
            // version fields keep 0 or null. With 0, a missing verCode, netType, minSdkVer, url or
            // md5 throws JSONException, while the other fields fall back to "" or 0.
            if (updateInfo.rollback == 0) {
                updateInfo.versionCode = info.getInt("verCode");
                updateInfo.netType = info.getInt("netType");
                updateInfo.versionName = info.optString("verName");
                updateInfo.minSdkVer = info.getInt("minSdkVer");
                updateInfo.url = info.getString("url");
                updateInfo.md5 = info.getString("md5");
                updateInfo.fileSize = info.optLong("fileSize");
                updateInfo.newPluginFile = info.optString("newPluginFile");
                updateInfo.patchMd5 = info.optString("patchMd5");
                updateInfo.patchUrl = info.optString("patchUrl");
            }

            if (info.has("depends")) {
                updateInfo.depends = getPluginUpdateInfoArray(info.getJSONArray("depends"));
            }

            return updateInfo;
        }

        public static PluginUpdateInfo[] getPluginUpdateInfoArray(JSONArray jsonArray) throws JSONException {
            // The component type matches what getPluginUpdateInfo creates; an empty JSON array
            // gives a zero-length result.
            PluginUpdateInfo[] pluginUpdateInfos = new PluginDeployInfo[jsonArray.length()];
            for (int i = 0, len = jsonArray.length(); i < len; ++i) {
                pluginUpdateInfos[i] = getPluginUpdateInfo(jsonArray.getJSONObject(i));
            }
            return pluginUpdateInfos;
        }
    }
}
