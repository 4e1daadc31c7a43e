/*
 * Main-thread step that reports -2 when the SSO response parsed to no user. The handler posts it
 * only when the callback is non-null.
 */
package com.sohu.newsclient.regist.auth;

class QqSsoLoginFailureRunnable implements Runnable {
    final QqSsoLoginSuccessHandler owner;

    QqSsoLoginFailureRunnable(QqSsoLoginSuccessHandler owner) {
        this.owner = owner;
    }

    public void run() {
        this.owner.callback.onFailure(-2);
    }
}
