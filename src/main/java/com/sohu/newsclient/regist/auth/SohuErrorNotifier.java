/*
 * Main-thread task that reports failure code -2 to its SohuErrorHandler's callback.
 */
package com.sohu.newsclient.regist.auth;

class SohuErrorNotifier implements Runnable {
    final SohuErrorHandler owner;

    SohuErrorNotifier(SohuErrorHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.callback.onFailure(-2);
    }
}
