/*
 * Main-thread task that hands the parsed UserBaseInfo to its SohuUserInfoCallback's callback
 * through onSuccess. That callback must be non-null.
 */
package com.sohu.newsclient.regist.auth;

class SohuSuccessNotifier implements Runnable {
    final SohuUserInfoCallback owner;
    final UserBaseInfo userInfo;

    SohuSuccessNotifier(SohuUserInfoCallback owner, UserBaseInfo userInfo) {
        this.owner = owner;
        this.userInfo = userInfo;
    }

    @Override
    public void run() {
        owner.callback.onSuccess(userInfo);
    }
}
