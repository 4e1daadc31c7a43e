package com.sohu.newsclient.regist.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;

public final class AuthManager {
    private static volatile AuthManager instance;
    private Context appContext;
    private AuthLauncher session;

    private AuthManager(@NonNull Context context) {
        // Keeps the application context so the singleton never holds on to an activity.
        this.appContext = context.getApplicationContext();
    }

    /**
     * Returns null until init has run once.
     */
    @Nullable
    public static AuthManager getInstance() {
        return instance;
    }

    /**
     * Double-checked lazy init. The volatile field makes the instance visible to other threads,
     * and later calls ignore their context.
     */
    public static AuthManager init(@NonNull Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context == null");
        } else {
            if (instance == null) {
                synchronized(AuthManager.class) {
                    if (instance == null) {
                        instance = new AuthManager(context);
                    }
                }
            }

            return instance;
        }
    }

    public AuthLauncher getSession() {
        return session;
    }

    /**
     * Makes launcher the current login session: it gets the application context, the news app's
     * key and secret, its own LoginApiClient delivering on the main thread, and the callback,
     * which it holds weakly. Call key() and execute() on the result.
     */
    public <T extends AuthLauncher> T newSession(T launcher, String key, String secret, LoginCallback callback) {
        LoginApiClient apiClient = new LoginApiClient();
        apiClient.mainHandler = new Handler(Looper.getMainLooper());
        apiClient.session = launcher;
        launcher.manager = apiClient;
        launcher.context = appContext;
        launcher.key = key;
        launcher.secret = secret;
        launcher.callbackRef = new WeakReference(callback);
        this.session = launcher;
        return launcher;
    }
}
