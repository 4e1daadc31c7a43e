/*
 * Main-thread step that hands the parsed user to the success handler's callback. The handler
 * creates it only when that callback is non-null.
 */
package com.sohu.newsclient.regist.auth;

class QqSsoLoginSuccessRunnable implements Runnable {
    final QqSsoLoginSuccessHandler owner;
    final UserBaseInfo info;

    QqSsoLoginSuccessRunnable(QqSsoLoginSuccessHandler owner, UserBaseInfo info) {
        this.owner = owner;
        this.info = info;
    }

    public void run() {
        this.owner.callback.onSuccess(this.info);
    }
}
