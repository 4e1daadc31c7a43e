/*
 * Main-thread task that reports failure code -2 to its QqUserInfoCallback's callback.
 */
package com.sohu.newsclient.regist.auth;

class QqFailureNotifier implements Runnable {
    final QqUserInfoCallback owner;

    QqFailureNotifier(QqUserInfoCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.callback.onFailure(-2);
    }
}
