/*
 * Result listener for a login session. Both methods are marked to run on the UI thread.
 */
package com.sohu.newsclient.regist.auth;

import android.support.annotation.UiThread;

public interface LoginCallback {
    @UiThread
    void onFailure(int errorCode);

    @UiThread
    void onSuccess(UserBaseInfo info);
}
