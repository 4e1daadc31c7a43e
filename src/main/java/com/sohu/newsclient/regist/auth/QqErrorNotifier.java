/*
 * Main-thread task that reports failure code -2 to its QqErrorHandler's callback.
 */
package com.sohu.newsclient.regist.auth;

class QqErrorNotifier implements Runnable {
    final QqErrorHandler owner;

    QqErrorNotifier(QqErrorHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.callback.onFailure(-2);
    }
}
