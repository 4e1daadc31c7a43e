package com.sohu.newsclient.regist.auth;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Log;

import java.lang.ref.WeakReference;

public abstract class AuthLauncher {
    private LoginAppConfig scenarioKey;
    protected LoginApiClient manager;
    protected Context context;
    protected String key;
    protected String secret;
    public boolean loggingIn;
    protected WeakReference callbackRef;

    protected abstract String validate();
    protected abstract void launch(String accessToken, String expiresIn, String platform, String openId);
    protected abstract void start();

    // Invalid configuration either throws or, when logOnly is set, is logged and reported to the callback
    public final void execute(boolean logOnly) {
        loggingIn = true;
        String error = validate();
        if (error != null) {
            loggingIn = false;
            if (!logOnly) throw new IllegalArgumentException(error);
            Log.e("SohuAuthSDK", "Login error: " + error);
            // Invalid configuration is reported as failure code -6.
            if (getCallback() != null) getCallback().onFailure(-6);
            return;
        }
        start();
    }

    @Nullable
    public LoginCallback getCallback() {
        // The callback is weakly held, so this can return null once it is collected.
        return (LoginCallback) callbackRef.get();
    }

    protected LoginAppConfig getScenarioKey() {
        return scenarioKey;
    }

    /**
     * Sets the app ids and keys this login uses; validate() asks for it.
     */
    public AuthLauncher key(LoginAppConfig scenarioKey) {
        this.scenarioKey = scenarioKey;
        return this;
    }

}
