/*
 * Main-thread step that reports -2 to the error handler's callback. The handler posts it only when
 * that callback is non-null.
 */
package com.sohu.newsclient.regist.auth;

class QqSsoLoginErrorRunnable implements Runnable {
    final QqSsoLoginErrorHandler owner;

    QqSsoLoginErrorRunnable(QqSsoLoginErrorHandler owner) {
        this.owner = owner;
    }

    public void run() {
        this.owner.callback.onFailure(-2);
    }
}
