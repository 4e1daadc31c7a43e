package com.alvevia.just.reader;

import android.app.Application;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

/**
 * The application: keeps the application context for code that has no Context of its own, and
 * the shared Gson and JsonParser instances.
 */
public class APPApplication extends Application {

    private static Context context;
    private static Gson gson;
    private static JsonParser jsonParser;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static synchronized Gson gsonInstance() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    public static synchronized JsonParser jsonParserInstance() {
        if (jsonParser == null) {
            jsonParser = new JsonParser();
        }
        return jsonParser;
    }
}
