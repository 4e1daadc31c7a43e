/*
 * Main-thread task that reports failure code -2 to its SohuUserInfoCallback's callback.
 */
package com.sohu.newsclient.regist.auth;

class SohuFailureNotifier implements Runnable {
    final SohuUserInfoCallback owner;

    SohuFailureNotifier(SohuUserInfoCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.callback.onFailure(-2);
    }
}
