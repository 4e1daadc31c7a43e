package com.sohu.newsclient.regist.auth;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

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
}
